package app.calculator.ui;

// Imports of the library cases, which are left out of the build below.
/*
import android.os.ParcelFileDescriptor;

import crypto.CipherSource;

import factories.InstanceFactory;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;
*/

/**
 * Serves several callback interfaces from one class. The type target must have depends on which
 * method is called and, for onKeyInput, on kind.
 */
public final class ParcelFileAdapter implements KeyInputHandler, OnBoundsChangedListener {
    public final int kind;
    public Object target;

    public ParcelFileAdapter(Object target, int id) {
        this.kind = id;
        this.target = target;
    }

    /**
     * Kind 6 with target null; target has to be assigned before any method that reads it runs.
     */
    public ParcelFileAdapter() {
        this.kind = 6;
    }

    // getInstance and b() are library callbacks (a crypto engine factory, Cronet's file upload
    // provider; no app caller): left out of the build.
    /*
    @Override
    public Object getInstance() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return ((CipherSource) this.target).create(null);
    }

    @Override
    public FileChannel b() throws IOException {
        ParcelFileDescriptor descriptor = (ParcelFileDescriptor) this.target;
        // getStatSize() returns -1 for descriptors that are not regular files, such as pipes or
        // sockets. The descriptor is closed before throwing because the caller never receives it.
        if (descriptor.getStatSize() == -1) {
            descriptor.close();
            throw new IllegalArgumentException(
                "Not a file: " + descriptor);
        }
        // The stream takes ownership of the descriptor, so closing the returned channel also
        // closes the descriptor.
        return new ParcelFileDescriptor.AutoCloseInputStream(descriptor)
            .getChannel();
    }
    */

    @Override
    public void onBoundsChanged(int newStartYear, int newStartMonth,
                                int newEndYear, int newEndMonth, int extra) {
        // Stores the new selection, then clamps it to [minYear, maxYear]. Before the range snaps
        // to January 1 of minYear; after it to December 31 of maxYear. Example: minYear 1900 with
        // newStartYear 1850 gives 1900-1-1.
        LunarCalendarFragment calendarFragment = (LunarCalendarFragment) this.target;
        calendarFragment.selectedYear = newStartYear;
        calendarFragment.selectedMonth = newStartMonth;
        calendarFragment.selectedDay = newEndYear;

        int minY = calendarFragment.minYear;
        if (newStartYear < minY) {
            calendarFragment.selectedYear = minY;
            calendarFragment.selectedMonth = 1;
            calendarFragment.selectedDay = 1;
        }
        int maxY = calendarFragment.maxYear;
        if (calendarFragment.selectedYear > maxY) {
            calendarFragment.selectedYear = maxY;
            calendarFragment.selectedMonth = 12;
            calendarFragment.selectedDay = 31;
        }

        // Base year and month take the clamped values, so the scroll target and the header show
        // the same month.
        int calY = calendarFragment.selectedYear;
        int calM = calendarFragment.selectedMonth;
        calendarFragment.baseYear = calY;
        calendarFragment.baseMonth = calM;
        calendarFragment.scrollToDate(calY, calM);

        calendarFragment.updateHeader();
    }

    @Override
    public void onKeyInput(String input) {
        // Kinds 1, 3, 4, 6 and 7 have their own fragment type. Every other kind casts target to
        // UnitPriceFragment.
        switch (this.kind) {
            case 1:
                ((CurrencyConverterFragment) this.target).onKeyPressed(input);
                return;
            // Kind 2: nothing constructs it and its screen type (InputFragment) exists nowhere; left
            // out of the build.
            /*
            case 2:
                ((InputFragment) this.target).handleKey(input);
                return;
            */
            case 3:
                ((DiscountFragment) this.target).handleKeyTag(input);
                return;
            case 4:
                ((ModeController) this.target).handleKey(input);
                return;
            case 6:
                ((TaxFragment) this.target).handleKey(input);
                return;
            case 7:
                ((UnitConverterFragment) this.target).handleKey(input);
                return;
            default:
                ((UnitPriceFragment) this.target).handleKey(input);
                return;
        }
    }
}
