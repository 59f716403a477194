/*
 * Builds and drives a date-and-time picker shown in a dialog. It offers either a paged month
 * calendar or NumberPicker wheels for the date, plus wheels for the time. The constructor creates
 * every view and seeds the state from the current clock through setDate. show then pushes the
 * state into the wheels, chooses which half is visible and opens a lazily built dialog sized from
 * the screen. The chosen date (currentYear/currentMonth/currentDay) is kept apart from the browsed
 * month (displayedYear/displayedMonth), and updateMonthTitle recomputes daysInMonth and the title
 * after either changes. updatePickers sets wheel ranges and labels, and syncPickers moves the
 * wheels to the stored values, so ranges should exist before a sync.
 */
package app.calculator.ui;

import com.braleria.dlcalculator.R;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kotlin.Triple;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

public final class DatePickerPanel {

    /**
     * Pager position of the target month when no year-range clamping is needed; scrollToMonth and
     * setDate both offset the absolute month index by this amount.
     */
    private static final int PAGE_COUNT_HALF = 100;

    /**
     * Column order for the time wheels as read by syncPickers: 0 puts hour and minute before the
     * AM/PM wheel, 1 puts the AM/PM wheel first, and 2 uses a 24-hour hour and minute with no
     * third wheel.
     */
    public int layoutOrder;
    public AlertDialogFragment dialog;
    /**
     * Selects which wheels syncPickers updates: 0 updates date and time, 1 updates only the date,
     * 2 updates only the time.
     */
    public int pickerMode;
    /**
     * Text fields found inside the three date wheels by configurePicker; each may be null when a
     * wheel has no EditText child.
     */
    public EditText dateInput1;
    public EditText dateInput2;
    public EditText dateInput3;
    public EditText firstInput;
    public EditText secondInput;
    public EditText thirdInput;
    public OnBoundsChangedListener resultListener;
    public boolean isLoaded;
    /**
     * Date column order used by updatePickers and syncPickers: 0 is day/month/year, 1 is
     * month/day/year, 2 is year/month/day; any other value leaves the date wheels untouched.
     */
    public int pickerLayout;

    public final Context context;
    /**
     * Width of one calendar cell, derived in the constructor from dimension resources.
     */
    public final int cellSize;
    public final String[] weekdayNames;
    /**
     * Country code from the calendar settings, passed to the holiday check in colorForDate.
     */
    public final String pattern;
    public int mSelectedColor = 0xFFFFFFFF;
    public int mNormalColor = 0xFFE5E5E5;
    public int mWeekendHighlightColor = 0xFF3FA1AF;
    public int highlightColor = 0xFF434343;
    public int mTextColor = 0xFF8E8E8E;
    public int sundayColor = 0xFFC95151;
    public int saturdayColor = 0xFF0082BE;
    public int selectedYear = 2010, selectedMonth = 1, selectedDay = 1;

    public String timeSeparator = ":";
    public String amLabel = "AM", pmLabel = "PM";
    public String[] monthNames = new String[]{"", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * A value of 3 makes the month wheel refuse keyboard focus in updatePickers.
     */
    public int monthStyle = 3;
    /**
     * Minimum digit count for day labels, zero-padded: 2 gives "05", while 1 gives "5".
     */
    public int dayDigits = 1;
    public int datePickerEndian = 1;
    public int secondMode = 2;
    public int thirdMode = 2;
    public boolean usesKHour;
    public final int minYear = 1900;
    public final int maxYear = 2100;
    public final boolean isLtr;

    public final LinearLayoutCompat panelRoot;
    public final LinearLayoutCompat dateSection;
    public final View dividerView;
    public final LinearLayoutCompat timeSection;
    public final LinearLayoutCompat navigationRow;
    public final LinearLayoutCompat titleContainer;
    public final AppCompatTextView titleView;
    public final AppCompatTextView prevButton;
    public final AppCompatTextView nextButton;
    public final FrameLayout calendarFrame;
    public final LinearLayoutCompat calendarPage;
    public final LinearLayoutCompat weekdayRow;
    public final ViewPager pager;
    public final LinearLayoutCompat wheelRow;
    public final NumberPicker datePicker1;
    public final NumberPicker datePicker2;
    public final NumberPicker datePicker3;
    public final AppCompatTextView dateSeparator1;
    public final AppCompatTextView dateSeparator2;
    public final NumberPicker timePicker1;
    public final NumberPicker timePicker2;
    public final NumberPicker timePicker3;
    public final AppCompatTextView timeSeparatorView1;
    public final AppCompatTextView timeSeparatorView2;

    /**
     * The default pageIndex 24020 equals January 2010 (24120) minus PAGE_COUNT_HALF, matching the
     * default current date.
     */
    public int currentYear = 2010, currentMonth = 1, currentDay = 1, pageIndex = 24020;
    /**
     * Calendar constant from 1 (Sunday) to 7 (Saturday).
     */
    public final int firstDayOfWeek;
    public boolean showCalendar = true;
    public int displayedYear = 2010, displayedMonth = 1;
    /**
     * Length of currentMonth in currentYear, refreshed only by updateMonthTitle; it sizes the day
     * wheel and clamps the day index.
     */
    public int daysInMonth = 31;
    public int hour, minute;

    public DatePickerPanel(Context context) {
        this.context = context;
        final int edge = context.getResources().getDimensionPixelSize(R.dimen.__picker_calendar_edge_margin);
        final int divider = context.getResources().getDimensionPixelSize(R.dimen.__picker_calendar_divider_height);
        final int w = context.getResources().getDimensionPixelSize(R.dimen.__picker_calendar_day_width);
        // The day width minus two edge margins and two dividers, split six ways; for example 300
        // px, edges of 10 and dividers of 2 give (300 - 20 - 4) / 6 = 46.
        this.cellSize = (w - edge * 2 - divider * 2) / 6;
        this.weekdayNames = CalculatorUtils.getWeekdayNames(CalculatorUtils.getLocale(context));
        this.pattern = CalendarSettings.getCountryCode(context);
        this.isLtr = !isRtlLayout(context);
        this.panelRoot = new LinearLayoutCompat(context);
        this.dateSection = new LinearLayoutCompat(context);
        this.dividerView = new View(context);
        this.timeSection = new LinearLayoutCompat(context);
        this.navigationRow = new LinearLayoutCompat(context);
        this.titleContainer = new LinearLayoutCompat(context);
        this.titleView = new AppCompatTextView(context, null);
        this.prevButton = new AppCompatTextView(context, null);
        this.nextButton = new AppCompatTextView(context, null);
        this.calendarFrame = new FrameLayout(context);
        this.calendarPage = new LinearLayoutCompat(context);
        this.weekdayRow = new LinearLayoutCompat(context);
        this.pager = new ViewPager(context);
        this.wheelRow = new LinearLayoutCompat(context);
        this.datePicker1 = new NumberPicker(context);
        this.datePicker2 = new NumberPicker(context);
        this.datePicker3 = new NumberPicker(context);
        this.dateSeparator1 = new AppCompatTextView(context, null);
        this.dateSeparator2 = new AppCompatTextView(context, null);
        this.timePicker1 = new NumberPicker(context);
        this.timePicker2 = new NumberPicker(context);
        this.timePicker3 = new NumberPicker(context);
        this.timeSeparatorView1 = new AppCompatTextView(context, null);
        this.timeSeparatorView2 = new AppCompatTextView(context, null);
        final int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        // Falls back to Sunday if the platform reports a value outside the Calendar day constants.
        this.firstDayOfWeek = (firstDay >= 1 && firstDay <= 7) ? firstDay : Calendar.SUNDAY;

        final Calendar now = Calendar.getInstance();
        final int year = now.get(Calendar.YEAR);
        final int month = now.get(Calendar.MONTH) + 1;
        final int day = now.get(Calendar.DAY_OF_MONTH);
        final int hour = now.get(Calendar.HOUR_OF_DAY);
        final int minute = now.get(Calendar.MINUTE);
        // All views must exist before this call, because updateMonthTitle writes titleView.
        // showCalendar is already true from its initializer, so the pickers are not built during
        // construction.
        setDate(year, month, day);
        // hour and minute are assigned after setDate because setDate does not read them.
        this.hour = hour;
        this.minute = minute;
        selectedYear = now.get(Calendar.YEAR);
        selectedMonth = now.get(Calendar.MONTH) + 1;
        selectedDay = now.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns true only when the configuration reports layout direction 1, which is
     * View.LAYOUT_DIRECTION_RTL; missing resources, a missing configuration or any exception all
     * count as left-to-right.
     */
    private static boolean isRtlLayout(Context context) {
        try {
            final Resources r = context.getResources();
            if (r == null) {
                return false;
            }
            final Configuration configuration = r.getConfiguration();
            return configuration != null && configuration.getLayoutDirection() == 1;
        } catch (Exception e) { return false; }
    }

    /**
     * Both spans cover the whole string with flags 0, so text inserted later at the edges is not
     * treated specially.
     */
    public static SpannableString underlineAndBold(String s) {
        final SpannableString spannable = new SpannableString(s);
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), 0);
        return spannable;
    }

    /**
     * The caller's params object is modified in place, with all four margins zeroed before it is
     * attached. Gravity 17 is Gravity.CENTER and text-size unit 0 is pixels. A nonzero color is
     * forced fully opaque, so 0x00336699 becomes 0xFF336699. A color of 0 keeps the theme's text
     * color.
     */
    public static AppCompatTextView createLabel(Context context, LinearLayoutCompat.LayoutParams params, int color) {
        final AppCompatTextView tv = new AppCompatTextView(context, null);
        params.setMarginStart(0);
        params.topMargin = 0;
        params.setMarginEnd(0);
        params.bottomMargin = 0;
        tv.setLayoutParams(params);
        tv.setPaddingRelative(0, 0, 0, 0);
        tv.setGravity(17);
        tv.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.__picker_picker_text_size));
        tv.setMaxLines(1);
        if (color != 0) tv.setTextColor(0xFF000000 | (0xFFFFFF & color));
        return tv;
    }

    /**
     * Recomputes the month length for the chosen date and clamps the day to it: February 2023
     * gives 28, so a currentDay of 31 becomes 28. The title, however, shows the browsed month
     * (displayedYear/displayedMonth), formatted with year and abbreviated month, uppercased,
     * underlined and bolded. In wheel mode the wheels are rebuilt because the day count may have
     * changed.
     */
    public final void updateMonthTitle() {
        final Calendar cal = Calendar.getInstance();
        // Day 1 is used so that setting the month can never roll into the next month before the
        // maximum is read.
        cal.set(currentYear, currentMonth - 1, 1);
        final int adj = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        daysInMonth = adj;
        if (currentDay > adj) currentDay = adj;
        final int year1 = displayedYear, month1 = displayedMonth;
        final Calendar cal1 = Calendar.getInstance();
        cal1.set(year1, month1 - 1, 1);
        final long time = cal1.getTimeInMillis();
        final String f = DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH);
        final Context context = this.context;
        // The locale comes from a helper when a context exists; a null result from the helper
        // falls back to the default locale in the next statement.
        final Locale loc = (context == null) ? Locale.getDefault()
                : com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.getLocale(context, 0);
        final SpannableString result = underlineAndBold(f.toUpperCase(loc != null ? loc : Locale.getDefault()));
        titleView.setText(result);
        if (!showCalendar) updatePickers();
    }

    /**
     * Sundays and holidays from the settings take sundayColor first, then Saturdays take
     * saturdayColor. Any other day takes mWeekendHighlightColor when isCurrentMonth is true, or
     * highlightColor otherwise. The month argument is 1-based and is shifted to Calendar's 0-based
     * months.
     */
    public final int colorForDate(String format, int year, int month, int day, boolean isCurrentMonth) {
        final Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        final int dow = c.get(Calendar.DAY_OF_WEEK);
        final boolean isOut = CalendarSettings.isHoliday(format, year, month, day);
        if (dow == Calendar.SUNDAY || isOut) {
            return sundayColor;
        } else if (dow == Calendar.SATURDAY) {
            return saturdayColor;
        } else {
            return isCurrentMonth ? mWeekendHighlightColor : highlightColor;
        }
    }

    /**
     * Builds the dialog once and caches it, so later screen changes do not resize it. The context
     * must be an Activity for the cast to succeed. The width is 90 percent of a base size. Below
     * 600 on the width-over-third scale the base is the short side: 1080x2340 with a third value
     * of 2.75 gives about 393, so the width is 972. Otherwise the base is short squared over long:
     * 1600x2560 with a third value of 2 gives 1000, so the width is 900.
     */
    public final AlertDialogFragment getOrCreateDialog() {
        if (dialog == null) {
            final Context context = this.context;
            final Triple size = CalculatorUtils.getScreenSize((Activity) context);
            final int width = ((Number) size.getFirst()).intValue();
            final int height = ((Number) size.getSecond()).intValue();
            final float widthDp = width / ((Number) size.getThird()).floatValue();
            final int shortSide = Math.min(width, height);
            final int longSide = Math.max(width, height);
            double dialogSize;
            if (widthDp < 600.0F) {
                dialogSize = shortSide;
            } else {
                final double shortSideD = shortSide;
                dialogSize = shortSideD / (longSide / shortSideD);
            }
            final int dialogWidth = (int) (dialogSize * 0.9);
            final AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.context = context;
            dialog = fragment;
            fragment.setDismissOptions(true, false);
            fragment.width = dialogWidth;
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content.
            fragment.height = -2;
        }
        return dialog;
    }

    /**
     * Wheels are synced before visibility is set, so the dialog opens with the stored values in
     * whichever mode is active.
     */
    public final void show(FragmentManager fragmentManager) {
        syncPickers();
        updateVisibility();
        getOrCreateDialog().showIn(fragmentManager);
    }

    /**
     * The shown half and the prev/next buttons are swapped together. Calendar mode also scrolls
     * the pager to the browsed month, while wheel mode re-syncs the wheels. INVISIBLE rather than
     * GONE keeps each hidden view's layout space.
     */
    public final void updateVisibility() {
        final boolean showCalendar = this.showCalendar;
        final View subtitle = nextButton;
        final View title = prevButton;
        final View panel = wheelRow;
        final View grid = calendarPage;
        if (showCalendar) {
            scrollToMonth(displayedYear, displayedMonth);
            grid.setVisibility(View.VISIBLE);
            panel.setVisibility(View.INVISIBLE);
            title.setVisibility(View.VISIBLE);
            subtitle.setVisibility(View.VISIBLE);
        } else {
            syncPickers();
            grid.setVisibility(View.INVISIBLE);
            panel.setVisibility(View.VISIBLE);
            title.setVisibility(View.INVISIBLE);
            subtitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The window is positioned so that pageIndex plus the current item always equals the target
     * month index. For January 2010 the index is 24120, the window starts at 24020 and the item is
     * 100. For February 1900 the index is 22801: belowMin is 99, pageIndex becomes 22800 (January
     * 1900) and the item is 1. At the top end the window is shifted down so that the month 99
     * after the target stays within December of maxYear.
     */
    public final void scrollToMonth(int year, int month) {
        // pageIndex is the absolute month shown on the pager's first page, kept inside the year range
        final int monthIndex = month - 1 + year * 12;
        final int start = monthIndex - PAGE_COUNT_HALF;
        final int belowMin = Math.max(minYear * 12 - start, 0);
        final int aboveMax = Math.max(monthIndex + 99 - (maxYear * 12 + 11), 0);
        pageIndex = start + belowMin - aboveMax;
        final ViewPager pager = this.pager;
        pager.setCurrentItem(PAGE_COUNT_HALF - belowMin + aboveMax);
        // The adapter is notified so that it rebuilds its pages against the new pageIndex.
        final PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives a view a translucent oval only while pressed. The paint color is highlightColor with
     * its alpha replaced by 0x20; & binds before |. The empty state set matches every state, so it
     * must be added after the pressed entry or it would always win.
     */
    public final void applyTodayBackground(TextView view) {
        final ShapeDrawable pressed = new ShapeDrawable(new OvalShape());
        pressed.getPaint().setColor(highlightColor & 0xFFFFFF | 0x20000000);
        pressed.getPaint().setAntiAlias(true);
        final ColorDrawable normal = new ColorDrawable(0);
        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[0], normal);
        view.setBackground(states);
        view.setPaddingRelative(0, 0, 0, 0);
    }

    /**
     * Sets both the chosen date and the browsed month to the same month. It puts that month at
     * pager item 100 without the year-range clamp that scrollToMonth applies. No range checks are
     * made here; the day is clamped later by updateMonthTitle.
     */
    public final void setDate(int year, int month, int day) {
        this.currentYear = year;
        this.currentMonth = month;
        currentDay = day;
        displayedYear = year;
        displayedMonth = month;
        pageIndex = month - 1 + year * 12 - PAGE_COUNT_HALF;
        updateMonthTitle();
    }

    /**
     * Rebuilds the three date wheels for the current pickerLayout. Days run from 1 to daysInMonth,
     * padded to dayDigits; months come from monthNames, uppercased; years run from 1900 to 2100,
     * 201 values of four digits. Each wheel gets a change listener with a distinct code for its
     * column and layout. The first two columns advance the keyboard with Next and the last
     * finishes with Done. An unknown layout leaves all arrays empty, so no wheel is touched.
     */
    public final void updatePickers() {
        final Context context = this.context;
        Locale locale;
        if (context == null) {
            locale = Locale.getDefault();
        } else {
            locale = com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.getLocale(context, 0);
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String[] firstValues = new String[0];
        String[] secondValues = new String[0];
        String[] thirdValues = new String[0];
        final NumberPicker firstPicker = datePicker1;
        final NumberPicker secondPicker = datePicker2;
        final NumberPicker thirdPicker = datePicker3;
        boolean firstFocusable = false;
        boolean secondFocusable = false;
        boolean thirdFocusable = false;
        int firstIme = EditorInfo.IME_ACTION_DONE;
        int secondIme = EditorInfo.IME_ACTION_DONE;
        switch (pickerLayout) {
            case 0: {
                // day, month, year
                final int dayCount = daysInMonth;
                final int yearCount = maxYear - minYear + 1;
                firstValues = new String[dayCount];
                secondValues = new String[12];
                thirdValues = new String[yearCount];
                // The month column accepts keyboard focus only when monthStyle is not 3.
                // Blocked descendants keep its text field from taking input.
                secondFocusable = monthStyle != 3;
                for (int index = 0; index < dayCount; index++) {
                    firstValues[index] = String.format(locale, "%0" + dayDigits + "d", index + 1);
                }
                for (int index = 0; index < 12; index++) {
                    final String name = monthNames[index % 12];
                    Locale monthLocale;
                    if (context == null) {
                        monthLocale = Locale.getDefault();
                    } else {
                        monthLocale = com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.getLocale(context, 0);
                    }
                    if (monthLocale == null) {
                        monthLocale = Locale.getDefault();
                    }
                    secondValues[index] = name.toUpperCase(monthLocale);
                }
                for (int index = 0; index < yearCount; index++) {
                    thirdValues[index] = String.format(locale, "%04d", minYear + index);
                }
                firstPicker.setOnValueChangedListener(new PickerChangeListener(this, 10));
                secondPicker.setOnValueChangedListener(new PickerChangeListener(this, 11));
                thirdPicker.setOnValueChangedListener(new PickerChangeListener(this, 12));
                secondIme = EditorInfo.IME_ACTION_NEXT;
                thirdFocusable = true;
                firstFocusable = true;
                firstIme = EditorInfo.IME_ACTION_NEXT;
                break;
            }
            case 1: {
                // month, day, year
                final int dayCount = daysInMonth;
                final int yearCount = maxYear - minYear + 1;
                firstValues = new String[12];
                secondValues = new String[dayCount];
                thirdValues = new String[yearCount];
                firstFocusable = monthStyle != 3;
                for (int index = 0; index < 12; index++) {
                    final String name = monthNames[index % 12];
                    Locale monthLocale;
                    if (context == null) {
                        monthLocale = Locale.getDefault();
                    } else {
                        monthLocale = com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.getLocale(context, 0);
                    }
                    if (monthLocale == null) {
                        monthLocale = Locale.getDefault();
                    }
                    firstValues[index] = name.toUpperCase(monthLocale);
                }
                for (int index = 0; index < dayCount; index++) {
                    secondValues[index] = String.format(locale, "%0" + dayDigits + "d", index + 1);
                }
                for (int index = 0; index < yearCount; index++) {
                    thirdValues[index] = String.format(locale, "%04d", minYear + index);
                }
                firstPicker.setOnValueChangedListener(new PickerChangeListener(this, 13));
                secondPicker.setOnValueChangedListener(new PickerChangeListener(this, 14));
                thirdPicker.setOnValueChangedListener(new PickerChangeListener(this, 15));
                firstIme = EditorInfo.IME_ACTION_NEXT;
                secondIme = EditorInfo.IME_ACTION_NEXT;
                thirdFocusable = true;
                secondFocusable = true;
                break;
            }
            case 2: {
                // year, month, day
                final int yearCount = maxYear - minYear + 1;
                final int dayCount = daysInMonth;
                firstValues = new String[yearCount];
                secondValues = new String[12];
                thirdValues = new String[dayCount];
                secondFocusable = monthStyle != 3;
                for (int index = 0; index < yearCount; index++) {
                    firstValues[index] = String.format(locale, "%04d", minYear + index);
                }
                for (int index = 0; index < 12; index++) {
                    final String name = monthNames[index % 12];
                    Locale monthLocale;
                    if (context == null) {
                        monthLocale = Locale.getDefault();
                    } else {
                        monthLocale = com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.getLocale(context, 0);
                    }
                    if (monthLocale == null) {
                        monthLocale = Locale.getDefault();
                    }
                    secondValues[index] = name.toUpperCase(monthLocale);
                }
                for (int index = 0; index < dayCount; index++) {
                    thirdValues[index] = String.format(locale, "%0" + dayDigits + "d", index + 1);
                }
                firstPicker.setOnValueChangedListener(new PickerChangeListener(this, 16));
                secondPicker.setOnValueChangedListener(new PickerChangeListener(this, 0));
                thirdPicker.setOnValueChangedListener(new PickerChangeListener(this, 1));
                firstIme = EditorInfo.IME_ACTION_NEXT;
                secondIme = EditorInfo.IME_ACTION_NEXT;
                thirdFocusable = true;
                firstFocusable = true;
                break;
            }
            default:
                break;
        }
        if (firstValues.length != 0) {
            // Old labels are cleared before the range changes, so the previous array is never
            // indexed with the new range, for example when growing from 28 day labels to 31. The
            // new labels are set after the max, when their length matches the range.
            firstPicker.setDisplayedValues(null);
            firstPicker.setMinValue(0);
            firstPicker.setMaxValue(firstValues.length - 1);
            firstPicker.setDisplayedValues(firstValues);
            this.dateInput1 = configurePicker(firstPicker);
            // FOCUS_BLOCK_DESCENDANTS keeps the inner text field from taking focus, so the wheel
            // can only be scrolled.
            firstPicker.setDescendantFocusability(firstFocusable
                    ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            final TextView input = this.dateInput1;
            if (input != null) {
                input.setImeOptions(firstIme);
            }
        }
        if (secondValues.length != 0) {
            secondPicker.setDisplayedValues(null);
            secondPicker.setMinValue(0);
            secondPicker.setMaxValue(secondValues.length - 1);
            secondPicker.setDisplayedValues(secondValues);
            this.dateInput2 = configurePicker(secondPicker);
            secondPicker.setDescendantFocusability(secondFocusable
                    ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            final TextView input = this.dateInput2;
            if (input != null) {
                input.setImeOptions(secondIme);
            }
        }
        if (thirdValues.length != 0) {
            thirdPicker.setDisplayedValues(null);
            thirdPicker.setMinValue(0);
            thirdPicker.setMaxValue(thirdValues.length - 1);
            thirdPicker.setDisplayedValues(thirdValues);
            this.dateInput3 = configurePicker(thirdPicker);
            thirdPicker.setDescendantFocusability(thirdFocusable
                    ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            final TextView input = this.dateInput3;
            if (input != null) {
                input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }
    }

    /**
     * Styles a wheel and returns the first EditText child, or null if it has none. On API 29 and
     * later public setters set the text color and size and hide the selection divider. Earlier
     * versions reach the same private paint and divider fields through reflection, and any failure
     * there is ignored, leaving the default style.
     */
    public final EditText configurePicker(NumberPicker picker) {
        final float textSize = context.getResources().getDimensionPixelSize(R.dimen.__picker_label_text_size);
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(mWeekendHighlightColor);
            picker.setTextSize(textSize);
            picker.setSelectionDividerHeight(0);
        }
        final int childCount = picker.getChildCount();
        EditText text = null;
        for (int index = 0; index < childCount; index++) {
            final View child = picker.getChildAt(index);
            if (!(child instanceof EditText)) {
                continue;
            }
            text = (EditText) child;
            text.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (Build.VERSION.SDK_INT < 29) {
                // Older platforms have no public API for the wheel paint and divider
                try {
                    final Field wheelPaint = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                    wheelPaint.setAccessible(true);
                    ((Paint) wheelPaint.get(picker)).setColor(mWeekendHighlightColor);
                    text.setTextColor(((Paint) wheelPaint.get(picker)).getColor());
                    ((Paint) wheelPaint.get(picker)).setTextSize(textSize);
                    text.setTextSize(0, textSize);
                    final Field selectionDivider = picker.getClass().getDeclaredField("mSelectionDivider");
                    selectionDivider.setAccessible(true);
                    selectionDivider.set(picker, new ColorDrawable());
                } catch (Exception e) {}
            }
            break;
        }
        // Wrapping is enabled only when the max lies between 11 and 59. Months (max 11), days (max
        // 27 to 30), 12-hour hours (max 11) and minutes (max 59) wrap; years (max 200) and the
        // two-value AM/PM wheel do not.
        final int maxValue = picker.getMaxValue();
        picker.setWrapSelectorWheel(11 <= maxValue && maxValue < 60);
        // Holding a wheel arrow steps it every 100 ms.
        picker.setOnLongPressUpdateInterval(100L);
        picker.invalidate();
        return text;
    }

    /**
     * Center gravity 17 and a pixel text size match createLabel, with the label bold and in
     * mWeekendHighlightColor.
     */
    public final void styleLabel(AppCompatTextView label) {
        label.setMaxLines(1);
        label.setGravity(17);
        label.setPaddingRelative(0, 0, 0, 0);
        label.setTextColor(mWeekendHighlightColor);
        label.setTypeface(null, Typeface.BOLD);
        label.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.__picker_label_text_size));
    }

    /**
     * Pushes the stored date and time into wheel positions, clamping each index first. A
     * currentYear of 2024 gives year index 124. A day of 31 in a 30-day month gives index 29.
     * Month values outside 1 to 12 are pinned to the nearest end. The wheels must already have
     * their ranges from updatePickers.
     */
    public final void syncPickers() {
        final int mode = this.pickerMode;
        if (mode == 0 || mode == 1) {
            final int yearIndex = Math.min(maxYear - minYear + 1, Math.max(0, currentYear - minYear));
            final int monthIndex = Math.min(12, Math.max(1, currentMonth)) - 1;
            final int dayIndex = Math.min(daysInMonth, Math.max(1, currentDay)) - 1;
            switch (pickerLayout) {
                case 0:
                    datePicker1.setValue(dayIndex);
                    datePicker2.setValue(monthIndex);
                    datePicker3.setValue(yearIndex);
                    break;
                case 1:
                    datePicker1.setValue(monthIndex);
                    datePicker2.setValue(dayIndex);
                    datePicker3.setValue(yearIndex);
                    break;
                case 2:
                    datePicker1.setValue(yearIndex);
                    datePicker2.setValue(monthIndex);
                    datePicker3.setValue(dayIndex);
                    break;
                default:
                    break;
            }
        }
        final int timeMode = this.pickerMode;
        // In 12-hour layouts hour % 12 gives the hour wheel's value and hour / 12 gives the AM/PM
        // wheel's value: 15:40 gives 3, 40 and 1, while midnight gives 0 and 0. In right-to-left
        // layouts the hour and minute columns swap places.
        if (timeMode == 0 || timeMode == 2) {
            final boolean ltr = isLtr;
            switch (layoutOrder) {
                case 0:
                    timePicker1.setValue(ltr ? hour % 12 : minute);
                    timePicker2.setValue(ltr ? minute : hour % 12);
                    timePicker3.setValue(hour / 12);
                    break;
                case 1:
                    timePicker1.setValue(hour / 12);
                    timePicker2.setValue(ltr ? hour % 12 : minute);
                    timePicker3.setValue(ltr ? minute : hour % 12);
                    break;
                case 2:
                    timePicker1.setValue(ltr ? hour : minute);
                    timePicker2.setValue(ltr ? minute : hour);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills a day cell with an oval in that date's color, always treated as the current month. The
     * color's alpha is replaced by 0xB0, so the oval is mostly opaque.
     */
    public final void applyDayBackground(TextView view, int year, int month, int day) {
        final ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(colorForDate(pattern, year, month, day, true) & 0xFFFFFF | 0xB0000000);
        drawable.getPaint().setAntiAlias(true);
        view.setBackground(drawable);
        view.setPaddingRelative(0, 0, 0, 0);
    }
}
