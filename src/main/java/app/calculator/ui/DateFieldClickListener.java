/*
 * Handles clicks on a date field of DateListFragment, with the behaviour fixed by which
 * constructor was used. The first constructor (kind 0) shows a two-choice menu whose result goes
 * to a DatePickerListener. The second constructor (kind 1) opens a date picker preset to calendar
 * and attaches a callback that holds the same editor state, calendars and views. Both paths pass
 * the same seven references on, and the listener keeps no state beyond them.
 */
package app.calculator.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braleria.dlcalculator.CSVAutoSizeTextView;
import com.braleria.dlcalculator.DLCalculatorActivity;

import com.braleria.dlcalculator.R;
import java.util.Calendar;

public final class DateFieldClickListener implements View.OnClickListener {
    /**
     * Start date for the kind 1 picker; in both kinds it is also passed on as the base calendar.
     */
    public final Calendar calendar;
    /**
     * Second calendar, passed as the end calendar to DatePickerListener in kind 0 and as the
     * callback's resultCalendar in kind 1.
     */
    public final Calendar endCalendar;
    public final DateListFragment helper;
    public final TextView input;
    public final EditorState label;
    public final int kind;
    public final EditText valueView;
    public final CSVAutoSizeTextView view;

    /**
     * The two constructors take the same seven types in different orders, and the order is what
     * selects kind 0 here or kind 1 below.
     */
    public DateFieldClickListener(DateListFragment dateListFragment, EditorState editorState, TextView textView, Calendar calendar, Calendar calendar2, EditText editText, CSVAutoSizeTextView cSVAutoSizeTextView) {
        this.kind = 0;
        this.helper = dateListFragment;
        this.label = editorState;
        this.input = textView;
        this.calendar = calendar;
        this.endCalendar = calendar2;
        this.valueView = editText;
        this.view = cSVAutoSizeTextView;
    }

    public DateFieldClickListener(Calendar calendar, DateListFragment dateListFragment, EditorState editorState, Calendar calendar2, EditText editText, TextView textView, CSVAutoSizeTextView cSVAutoSizeTextView) {
        this.kind = 1;
        this.calendar = calendar;
        this.helper = dateListFragment;
        this.label = editorState;
        this.endCalendar = calendar2;
        this.valueView = editText;
        this.input = textView;
        this.view = cSVAutoSizeTextView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DateListFragment dateListFragment = this.helper;
                Context context = dateListFragment.getHostContext();
                ExpandableListBuilder pickerConfig = CalcUtils.createPickerConfig(context != null ? context : null);
                MenuItemType menuItemType = MenuItemType.ITEM;
                // Two choices keyed DAR and DBF, each labelled from a string resource and shown
                // without an icon (0).
                pickerConfig.addItemWithResource("DAR", menuItemType, 0, R.string.dat_pick_dar);
                pickerConfig.addItemWithResource("DBF", menuItemType, 0, R.string.dat_pick_dbf);
                Context context2 = dateListFragment.getHostContext();
                AlertDialogFragment basicDialog = CalcUtils.createBasicDialog(context2 != null ? context2 : null);
                Context context3 = dateListFragment.getHostContext();
                // The dialog title is read through CalcUtils.getPrefString under the key DAT.
                basicDialog.setTitle(CalcUtils.getPrefString(context3 != null ? context3 : null, "DAT"));
                basicDialog.setNeutralButtonRes(android.R.string.cancel, null);
                DatePickerListener datePickerListener = new DatePickerListener(this.calendar, dateListFragment, this.label, this.endCalendar, this.valueView, this.input, this.view);
                pickerConfig.show(basicDialog, datePickerListener);
                break;
            default:
                Calendar calendar = this.calendar;
                // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is 0-based,
                // so 1 is added; for example, March (2) is passed to the picker as 3.
                int year = calendar.get(1);
                int month = calendar.get(2) + 1;
                int day = calendar.get(5);
                DateListFragment dateListFragment2 = this.helper;
                Context context4 = dateListFragment2.getHostContext();
                DatePickerPanel pickerPanel = CalcUtils.buildPickerView(context4 != null ? context4 : null, 1);
                pickerPanel.setDate(year, month, day);
                // Every field of the callback is filled in before it is set on the panel and the
                // panel is shown.
                androidx.appcompat.widget.AnniversaryBaseDateListener pickerCallback = new androidx.appcompat.widget.AnniversaryBaseDateListener();
                pickerCallback.baseCalendar = this.calendar;
                pickerCallback.dayInput = this.valueView;
                pickerCallback.resultCalendar = this.endCalendar;
                pickerCallback.state = this.label;
                pickerCallback.fragment = dateListFragment2;
                pickerCallback.dateText = this.input;
                pickerCallback.baseDateView = this.view;
                pickerPanel.resultListener = pickerCallback;
                Context context5 = dateListFragment2.getHostContext();
                // The host context is cast to DLCalculatorActivity to reach its fragment manager;
                // any other host throws ClassCastException.
                pickerPanel.show(((DLCalculatorActivity) (context5 != null ? context5 : null)).getSupportFragmentManager());
                break;
        }
    }
}
