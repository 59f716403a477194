/*
 * Supplies the pages of a ViewPager for three month-grid calendars, choosing behaviour by mode: 0
 * reads a DatePickerPanel, 1 a LunarCalendarFragment, and any other value a CalendarFragment, all
 * held in data and cast on each call. Each page position is added to the host's offset field to
 * give a month count. That count is split into a year (count / 12) and a zero-based month (count %
 * 12). instantiateItem builds that month as a grid of new views, adds it to the pager and returns
 * it as the page object. Text, colours and click handlers come from the host's fields and helpers,
 * so these must be set before pages are built.
 */
package app.calculator.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.braleria.dlcalculator.R;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * The page object handed back by instantiateItem is the page's root view itself, so destroyItem
 * removes it directly and isViewFromObject compares by identity.
 */
public final class CalendarPagerAdapter extends PagerAdapter {
    // 0: date picker, 1: lunar calendar, otherwise: calendar
    public final int mode;
    /**
     * Host object whose concrete type must match mode; a mismatch fails with ClassCastException at
     * the first call that casts it.
     */
    public final Object data;
    /**
     * Used to create every view in instantiateItem; modes 1 and the default read the host's own
     * attachedContext for number locales instead.
     */
    public final Context context;

    public CalendarPagerAdapter(int i, Context context, Object obj) {
        this.mode = i;
        this.data = obj;
        this.context = context;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // Every mode removes the same way because each page object is the view added to the
        // container in instantiateItem.
        switch (this.mode) {
            case 0:
                viewGroup.removeView((View) obj);
                return;
            case 1:
                viewGroup.removeView((View) obj);
                return;
            default:
                viewGroup.removeView((View) obj);
                return;
        }
    }

    @Override
    public final int getCount() {
        switch (this.mode) {
            case 0:
                // Mode 0 always offers 200 pages; position p shows month count pageIndex + p, so
                // pageIndex decides which 200 months can be reached.
                return 200;
            case 1:
                // Lunar and general calendars take their page count from the host, which must be
                // set before the pager first asks for it.
                return ((LunarCalendarFragment) this.data).pageCount;
            default:
                return ((CalendarFragment) this.data).pageCount;
        }
    }

    @Override
    public final int getItemPosition(Object obj) {
        switch (this.mode) {
            case 0:
            case 1:
            default:
                // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged the pager drops
                // and rebuilds every page instead of keeping any.
                return -2;
        }
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        switch (this.mode) {
            case 0:
                // The title is the raw month count, not a month name; e.g. pageIndex 100 and
                // position 5 give "105", formatted in Locale.US.
                String format = String.format(Locale.US, "%d", Arrays.copyOf(new Object[]{Integer.valueOf(((DatePickerPanel) this.data).pageIndex + i)}, 1));
                return format;
            case 1:
                LunarCalendarFragment lunarCalendarFragment = (LunarCalendarFragment) this.data;
                Context context = lunarCalendarFragment.attachedContext;
                if (context == null) {
                    context = null;
                }
                // Locale comes from the host's attached context when there is one, else the
                // default locale; a null result also falls back to the default.
                Locale preferredLocale = context == null ? Locale.getDefault() : CalculatorUtils.getLocale(context);
                if (preferredLocale == null) {
                    preferredLocale = Locale.getDefault();
                }
                String str = lunarCalendarFragment.numberFormat;
                // numberFormat must accept exactly one integer argument, here the month count
                // currentPage + i.
                String format2 = String.format(preferredLocale, str, Arrays.copyOf(new Object[]{Integer.valueOf(lunarCalendarFragment.currentPage + i)}, 1));
                return format2;
            default:
                CalendarFragment calendarFragment = (CalendarFragment) this.data;
                Context context2 = calendarFragment.attachedContext;
                if (context2 == null) {
                    context2 = null;
                }
                Locale preferredLocale2 = context2 == null ? Locale.getDefault() : CalculatorUtils.getLocale(context2);
                if (preferredLocale2 == null) {
                    preferredLocale2 = Locale.getDefault();
                }
                String str2 = calendarFragment.dayFormat;
                // Same lookup as the lunar case, with dayFormat and monthOffset in place of
                // numberFormat and currentPage.
                String format3 = String.format(preferredLocale2, str2, Arrays.copyOf(new Object[]{Integer.valueOf(calendarFragment.monthOffset + i)}, 1));
                return format3;
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        switch (this.mode) {
            case 0:
                // Cell params: zero width with weight 1, so the seven cells of a row split its
                // width evenly.
                LinearLayoutCompat.LayoutParams weightedLayoutParams = new LinearLayoutCompat.LayoutParams(0, -1, 1.0f);
                DatePickerPanel datePickerPanel = (DatePickerPanel) this.data;
                // Row params are full width and cellSize tall; label params are cellSize wide and
                // fill the cell's height.
                LinearLayoutCompat.LayoutParams weightedLayoutParams2 = new LinearLayoutCompat.LayoutParams(-1, datePickerPanel.cellSize);
                LinearLayoutCompat.LayoutParams weightedLayoutParams3 = new LinearLayoutCompat.LayoutParams(datePickerPanel.cellSize, -1);
                Context context = this.context;
                LinearLayoutCompat calendarRowLayout = new LinearLayoutCompat(context);
                calendarRowLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(-1, -1));
                // Orientation 1 stacks the week rows vertically; gravity 17 is CENTER.
                calendarRowLayout.setOrientation(1);
                calendarRowLayout.setGravity(17);
                // Counter-mirrors the page in RTL, where buildPickerView mirrors the pager itself.
                if (!datePickerPanel.isLtr) {
                    calendarRowLayout.setRotationY(180.0f);
                }
                // Month count to year and month; e.g. pageIndex 100 plus position 5 is 105, giving
                // year 8 and zero-based month 9, with i5 = 10 as the 1-12 month used in date
                // comparisons.
                int i2 = datePickerPanel.pageIndex + i;
                int i3 = i2 / 12;
                int i4 = i2 % 12;
                int i5 = i4 + 1;
                // getInstance starts at the current moment; set replaces only year, month and day,
                // and the time of day left in place does not affect the weekday or date reads
                // below.
                Calendar calendar = Calendar.getInstance();
                calendar.set(i3, i4, 1);
                // Steps back from the 1st one day at a time (field 5 is DAY_OF_MONTH) until
                // DAY_OF_WEEK (field 7) equals firstDayOfWeek, so the grid opens on the week's
                // first day; e.g. a month starting on Wednesday with Sunday weeks begins three
                // days into the previous month. firstDayOfWeek must be 1 to 7 or this loop never
                // ends.
                while (calendar.get(7) != datePickerPanel.firstDayOfWeek) {
                    calendar.add(5, -1);
                }
                // Six weeks of seven cells always hold a whole month: at most six leading days
                // plus 31 days is 37 of the 42 cells.
                for (int i6 = 0; i6 < 6; i6++) {
                    LinearLayoutCompat calendarRowLayout2 = new LinearLayoutCompat(context);
                    calendarRowLayout2.setOrientation(0);
                    calendarRowLayout2.setLayoutParams(weightedLayoutParams2);
                    calendarRowLayout2.setGravity(17);
                    LinearLayoutCompat calendarRowLayout3 = calendarRowLayout2;
                    for (int i7 = 0; i7 < 7; i7++) {
                        // MONTH is zero-based, so one is added to compare with the 1-12 month
                        // values in the panel's fields.
                        int i8 = calendar.get(1);
                        int i9 = calendar.get(2) + 1;
                        int i10 = calendar.get(5);
                        // Only days of the page's own month get a label and a listener; leading
                        // and trailing days from neighbouring months become blank spacers that
                        // still take a weighted slot.
                        if (i8 == i3 && i9 == i5) {
                            LinearLayoutCompat calendarRowLayout4 = new LinearLayoutCompat(context);
                            calendarRowLayout4.setOrientation(1);
                            calendarRowLayout4.setLayoutParams(weightedLayoutParams);
                            calendarRowLayout4.setGravity(17);
                            calendarRowLayout4.setClickable(false);
                            AppCompatTextView dayTextViewCreateLabel = DatePickerPanel.createLabel(context, weightedLayoutParams3, datePickerPanel.highlightColor);
                            // A day equal to the panel's current date gets applyDayBackground and
                            // mSelectedColor text; every other in-month day gets
                            // applyTodayBackground and a colour from colorForDate with the panel's
                            // pattern.
                            if (i8 == datePickerPanel.currentYear && i9 == datePickerPanel.currentMonth && i10 == datePickerPanel.currentDay) {
                                datePickerPanel.applyDayBackground(dayTextViewCreateLabel, i8, i9, i10);
                                dayTextViewCreateLabel.setTextColor(datePickerPanel.mSelectedColor);
                            } else {
                                datePickerPanel.applyTodayBackground(dayTextViewCreateLabel);
                                dayTextViewCreateLabel.setTextColor(datePickerPanel.colorForDate(datePickerPanel.pattern, i8, i9, i10, false));
                            }
                            CharSequence dayText;
                            // The selected date is drawn at the header text size in pixels (unit 0
                            // is COMPLEX_UNIT_PX) and underlined and bold, with digits formatted
                            // in the configuration's first locale rather than through
                            // CalculatorUtils.getLocale.
                            if (i8 == datePickerPanel.selectedYear && i9 == datePickerPanel.selectedMonth && i10 == datePickerPanel.selectedDay) {
                                dayTextViewCreateLabel.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.__picker_header_text_size));
                                Configuration configuration = context.getResources().getConfiguration();
                                Locale preferredLocale3 = configuration.getLocales().get(0);
                                if (preferredLocale3 == null) {
                                    preferredLocale3 = Locale.getDefault();
                                }
                                String format4 = String.format(preferredLocale3, "%d", Arrays.copyOf(new Object[]{Integer.valueOf(i10)}, 1));
                                dayText = DatePickerPanel.underlineAndBold(format4);
                            } else {
                                Context context2 = context;
                                Locale preferredLocale4 = context2 == null ? Locale.getDefault() : CalculatorUtils.getLocale(context2);
                                if (preferredLocale4 == null) {
                                    preferredLocale4 = Locale.getDefault();
                                }
                                dayText = String.format(preferredLocale4, "%d", Arrays.copyOf(new Object[]{Integer.valueOf(i10)}, 1));
                            }
                            dayTextViewCreateLabel.setText(dayText);
                            // The tag joins the fixed prefix with the date formatted in Locale.US,
                            // so its text does not change with the user's locale.
                            dayTextViewCreateLabel.setTag("CVADP".concat(CalculatorUtils.formatDate(Locale.US, i8, i9, i10)));
                            // The click listener goes on the wrapper layout, not on the label, and
                            // receives the cell's own year, month and day.
                            calendarRowLayout4.setOnClickListener(new DayClickListener(datePickerPanel, i8, i9, i10, 0));
                            calendarRowLayout3.addView(calendarRowLayout4);
                            calendarRowLayout4.addView(dayTextViewCreateLabel);
                        } else {
                            View view = new View(context);
                            view.setLayoutParams(weightedLayoutParams);
                            view.setClickable(false);
                            calendarRowLayout3.addView(view);
                        }
                        // Calendar rolls over month and year ends, so the 42 single-day steps run
                        // on into the next month.
                        calendar.add(5, 1);
                    }
                    calendarRowLayout.addView(calendarRowLayout3);
                }
                // The page is both added to the pager's container and returned as its key object.
                viewGroup.addView(calendarRowLayout);
                return calendarRowLayout;
            case 1:
                LunarCalendarFragment lunarCalendarFragment = (LunarCalendarFragment) this.data;
                Context context3 = this.context;
                // Pixel size used for both the weekday header labels and the day labels.
                int dimensionPixelSize = context3.getResources().getDimensionPixelSize(R.dimen.__picker_calendar_cell_size);
                // Same year and month split as mode 0, starting from currentPage.
                int i11 = lunarCalendarFragment.currentPage + i;
                int i12 = i11 / 12;
                int i13 = i11 % 12;
                int i14 = i13 + 1;
                LinearLayout linearLayout = new LinearLayout(context3);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                linearLayout.setOrientation(1);
                linearLayout.setGravity(17);
                int i15 = 1;
                // Layout direction 1 is RTL; i15 ends as 0 for RTL and 1 otherwise, and any
                // exception while reading the configuration leaves the page treated as LTR.
                try {
                    Resources resources = context3.getResources();
                    Configuration configuration2;
                    boolean z = resources != null && (configuration2 = resources.getConfiguration()) != null && configuration2.getLayoutDirection() == 1;
                    i15 = z ? 0 : 1;
                } catch (Exception unused) {
                }
                if (i15 == 0) {
                    // Mirrored on the Y axis for RTL so the columns read right to left.
                    linearLayout.setRotationY(180.0f);
                }
                // layoutParams splits the width over seven columns; layoutParams2 gives the header
                // and each week row zero height with weight 1, so all seven rows share the page
                // height equally.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(dimensionPixelSize, dimensionPixelSize);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(i12, i13, 1);
                // Same backward walk to the first day of the week as in mode 0, with the same 1-7
                // requirement.
                while (calendar2.get(7) != lunarCalendarFragment.firstDayOfWeek) {
                    calendar2.add(5, -1);
                }
                LinearLayout linearLayout2 = new LinearLayout(context3);
                linearLayout2.setOrientation(0);
                linearLayout2.setLayoutParams(layoutParams2);
                linearLayout2.setGravity(17);
                for (int i17 = 0; i17 < 7; i17++) {
                    LinearLayout linearLayout3 = new LinearLayout(context3);
                    linearLayout3.setOrientation(1);
                    linearLayout3.setLayoutParams(layoutParams);
                    linearLayout3.setGravity(17);
                    linearLayout2.addView(linearLayout3);
                    // Maps a column to a Calendar weekday 1-7, starting at firstDayOfWeek; e.g.
                    // firstDayOfWeek 2 gives columns 2,3,4,5,6,7,1, since column 6 is
                    // ((2-1)+6)%7+1 = 1.
                    int i18 = ((lunarCalendarFragment.firstDayOfWeek - 1) + i17) % 7 + 1;
                    int i19 = lunarCalendarFragment.themeIndex;
                    // Sunday and Saturday headers get their own colours
                    int weekdayColor;
                    if (i18 != 1) {
                        if (i18 != 7) {
                            weekdayColor = CalculatorUtils2.getTextColor(i19, true);
                        } else {
                            weekdayColor = (int) 4278223550L;
                        }
                    } else {
                        weekdayColor = (int) 4293205027L;
                    }
                    // Header labels pass true as the last argument, the same flag that in-month
                    // day cells receive.
                    TextView textViewCreateDayView = LunarCalendarFragment.createDayView(lunarCalendarFragment, this.context, layoutParams3, R.dimen.calendar_day_text_size, weekdayColor, true);
                    // The weekday-name array is indexed with the same 1-7 value as i18, so it
                    // needs at least eight entries.
                    textViewCreateDayView.setText(CalculatorUtils.getWeekdayNames(CalculatorUtils.getLocale(context3))[((lunarCalendarFragment.firstDayOfWeek - 1) + i17) % 7 + 1]);
                    linearLayout3.addView(textViewCreateDayView);
                }
                linearLayout.addView(linearLayout2);
                for (int i20 = 0; i20 < 6; i20++) {
                    LinearLayout linearLayout4 = new LinearLayout(context3);
                    linearLayout4.setOrientation(0);
                    linearLayout4.setLayoutParams(layoutParams2);
                    linearLayout4.setGravity(17);
                    for (int i21 = 0; i21 < 7; i21++) {
                        int i22 = calendar2.get(1);
                        int i23 = calendar2.get(2) + 1;
                        int i24 = calendar2.get(5);
                        // z3 marks cells inside the page's month; cells outside it are still
                        // created, with false and a colour argument of 0, but get no text, tag or
                        // listeners.
                        boolean z3 = i22 == i12 && i23 == i14;
                        Context context4 = this.context;
                        LinearLayout.LayoutParams layoutParams4 = layoutParams3;
                        TextView textViewCreateDayView2 = LunarCalendarFragment.createDayView(lunarCalendarFragment, context4, layoutParams4, R.dimen.calendar_day_text_size, 0, z3);
                        if (i22 == i12 && i23 == i14) {
                            int i25 = lunarCalendarFragment.todayYear;
                            String str = lunarCalendarFragment.numberFormat;
                            // Today's cell is swapped for a new view at the today text size, with
                            // its number wrapped in bold and underline HTML; both views share the
                            // same layout params.
                            if (i22 == i25 && i23 == lunarCalendarFragment.todayMonth && i24 == lunarCalendarFragment.todayDay) {
                                TextView textViewCreateDayView3 = LunarCalendarFragment.createDayView(lunarCalendarFragment, context4, layoutParams4, R.dimen.calendar_today_text_size, 0, true);
                                Context context5 = lunarCalendarFragment.attachedContext;
                                if (context5 == null) {
                                    context5 = null;
                                }
                                Locale locale = context5 == null ? Locale.getDefault() : CalculatorUtils.getLocale(context5);
                                if (locale == null) {
                                    locale = Locale.getDefault();
                                }
                                String strFormat = String.format(locale, str, Arrays.copyOf(new Object[]{Integer.valueOf(i24)}, 1));
                                textViewCreateDayView3.setText(Html.fromHtml("<b><u>" + strFormat + "</u></b>", 0));
                                textViewCreateDayView2 = textViewCreateDayView3;
                            } else {
                                Context context6 = lunarCalendarFragment.attachedContext;
                                if (context6 == null) {
                                    context6 = null;
                                }
                                Locale locale = context6 == null ? Locale.getDefault() : CalculatorUtils.getLocale(context6);
                                if (locale == null) {
                                    locale = Locale.getDefault();
                                }
                                String strFormat2 = String.format(locale, str, Arrays.copyOf(new Object[]{Integer.valueOf(i24)}, 1));
                                textViewCreateDayView2.setText(strFormat2);
                            }
                            // Tag is the host's pagerTag followed by the date in Locale.US.
                            textViewCreateDayView2.setTag(lunarCalendarFragment.pagerTag + CalculatorUtils.formatDate(Locale.US, i22, i23, i24));
                            // 0 means no colour chosen yet; the selected day sets -1 (opaque
                            // white) and so skips dayColor, while every other in-month day takes
                            // dayColor for regionCode and themeIndex.
                            int colorForDate = 0;
                            if (i22 == lunarCalendarFragment.selectedYear && i23 == lunarCalendarFragment.selectedMonth && i24 == lunarCalendarFragment.selectedDay) {
                                lunarCalendarFragment.applySelectedHighlight(textViewCreateDayView2, i22, i23, i24);
                                int i26 = lunarCalendarFragment.themeIndex;
                                colorForDate = -1;
                            } else {
                                lunarCalendarFragment.applyPressedStyle(textViewCreateDayView2, i22, i23, i24);
                            }
                            if (colorForDate == 0) {
                                colorForDate = LunarCalendarFragment.dayColor(lunarCalendarFragment.regionCode, i22, i23, i24, false, lunarCalendarFragment.themeIndex);
                            }
                            textViewCreateDayView2.setTextColor(colorForDate);
                            // Both listeners get the page's year and month (i12, i14); only
                            // in-month cells reach here, so these equal the cell's own date. The
                            // long-click listener also gets this adapter.
                            textViewCreateDayView2.setOnClickListener(new DayClickListener(lunarCalendarFragment, i12, i14, i24, 1));
                            textViewCreateDayView2.setOnLongClickListener(new DayLongClickListener(lunarCalendarFragment, i12, i14, i24, this));
                        }
                        // Each label sits in a centred wrapper of weight 1, so the fixed-size
                        // label stays centred in an equal share of the row.
                        LinearLayout linearLayout5 = new LinearLayout(context3);
                        linearLayout5.setOrientation(1);
                        linearLayout5.setLayoutParams(layoutParams);
                        linearLayout5.setGravity(17);
                        linearLayout4.addView(linearLayout5);
                        linearLayout5.addView(textViewCreateDayView2);
                        // One day forward per cell, rolling into the next month after the last
                        // day.
                        calendar2.add(5, 1);
                    }
                    linearLayout.addView(linearLayout4);
                }
                viewGroup.addView(linearLayout);
                return linearLayout;
            default:
                CalendarFragment calendarFragment = (CalendarFragment) this.data;
                calendarFragment.getClass();
                Context context7 = this.context;
                int dimensionPixelSize2 = context7.getResources().getDimensionPixelSize(R.dimen.__picker_calendar_cell_size);
                // Same year and month split, starting from monthOffset.
                int i27 = calendarFragment.monthOffset + i;
                int i28 = i27 / 12;
                int i29 = i27 % 12;
                int i30 = i29 + 1;
                LinearLayout linearLayout6 = new LinearLayout(context7);
                linearLayout6.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                linearLayout6.setOrientation(1);
                linearLayout6.setGravity(17);
                // z4 is true for LTR; the RTL test and its exception fallback match the lunar
                // mode.
                boolean z4 = true;
                try {
                    Resources resources2 = context7.getResources();
                    Configuration configuration3;
                    boolean z2 = resources2 != null && (configuration3 = resources2.getConfiguration()) != null && configuration3.getLayoutDirection() == 1;
                    z4 = !z2;
                } catch (Exception unused2) {
                }
                if (!z4) {
                    linearLayout6.setRotationY(180.0f);
                }
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, -1, 1.0f);
                LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(dimensionPixelSize2, dimensionPixelSize2);
                Calendar calendar3 = Calendar.getInstance();
                calendar3.set(i28, i29, 1);
                while (calendar3.get(7) != calendarFragment.firstDayOfWeek) {
                    calendar3.add(5, -1);
                }
                LinearLayout linearLayout7 = new LinearLayout(context7);
                linearLayout7.setOrientation(0);
                linearLayout7.setLayoutParams(layoutParams6);
                linearLayout7.setGravity(17);
                for (int i31 = 0; i31 < 7; i31++) {
                    LinearLayout linearLayout8 = new LinearLayout(context7);
                    linearLayout8.setOrientation(1);
                    linearLayout8.setLayoutParams(layoutParams5);
                    linearLayout8.setGravity(17);
                    linearLayout7.addView(linearLayout8);
                    // Same column-to-weekday mapping and Sunday/Saturday header colours as the
                    // lunar mode, using themeColor for the other days.
                    int i32 = ((calendarFragment.firstDayOfWeek - 1) + i31) % 7 + 1;
                    int i33 = calendarFragment.themeColor;
                    int weekdayColor2;
                    if (i32 != 1) {
                        if (i32 != 7) {
                            weekdayColor2 = CalculatorUtils2.getTextColor(i33, true);
                        } else {
                            weekdayColor2 = (int) 4278223550L;
                        }
                    } else {
                        weekdayColor2 = (int) 4293205027L;
                    }
                    TextView textViewCreateLabel = CalendarFragment.createLabel(calendarFragment, this.context, layoutParams7, R.dimen.calendar_day_text_size, weekdayColor2, true);
                    textViewCreateLabel.setText(CalculatorUtils.getWeekdayNames(CalculatorUtils.getLocale(context7))[((calendarFragment.firstDayOfWeek - 1) + i31) % 7 + 1]);
                    linearLayout8.addView(textViewCreateLabel);
                }
                linearLayout6.addView(linearLayout7);
                for (int i34 = 0; i34 < 6; i34++) {
                    LinearLayout linearLayout9 = new LinearLayout(context7);
                    linearLayout9.setOrientation(0);
                    linearLayout9.setLayoutParams(layoutParams6);
                    linearLayout9.setGravity(17);
                    for (int i35 = 0; i35 < 7; i35++) {
                        int i36 = calendar3.get(1);
                        int i37 = calendar3.get(2) + 1;
                        int i38 = calendar3.get(5);
                        // Text size is picked before the in-month test, so today's date gets the
                        // larger size even when it falls in a blank cell from a neighbouring
                        // month.
                        int i39 = (i36 == calendarFragment.todayYear && i37 == calendarFragment.todayMonth && i38 == calendarFragment.todayDay) ? R.dimen.calendar_today_text_size : R.dimen.calendar_day_text_size;
                        boolean z6 = i36 == i28 && i37 == i30;
                        TextView textViewCreateLabel2 = CalendarFragment.createLabel(calendarFragment, this.context, layoutParams7, i39, 0, z6);
                        if (i36 == i28 && i37 == i30) {
                            int i40 = calendarFragment.todayYear;
                            String str2 = calendarFragment.dayFormat;
                            CharSequence charSequenceFormatHtmlText;
                            // Text priority: today goes through formatHtmlText with both flags
                            // true, a date listed in eventList with both false, and any other day
                            // stays plain text; a day that is both today and in eventList takes
                            // the today branch.
                            if (i36 == i40 && i37 == calendarFragment.todayMonth && i38 == calendarFragment.todayDay) {
                                Context context9 = calendarFragment.attachedContext;
                                if (context9 == null) {
                                    context9 = null;
                                }
                                Locale locale2 = context9 == null ? Locale.getDefault() : CalculatorUtils.getLocale(context9);
                                if (locale2 == null) {
                                    locale2 = Locale.getDefault();
                                }
                                String strFormat3 = String.format(locale2, str2, Arrays.copyOf(new Object[]{Integer.valueOf(i38)}, 1));
                                charSequenceFormatHtmlText = CalendarFragment.formatHtmlText(calendarFragment, strFormat3, true, true);
                            } else if (calendarFragment.eventList.contains(CalculatorUtils.formatDate(Locale.US, i36, i37, i38))) {
                                Context context10 = calendarFragment.attachedContext;
                                if (context10 == null) {
                                    context10 = null;
                                }
                                String strFormat4 = String.format(CalculatorUtils.getLocale(context10), str2, Arrays.copyOf(new Object[]{Integer.valueOf(i38)}, 1));
                                charSequenceFormatHtmlText = CalendarFragment.formatHtmlText(calendarFragment, strFormat4, false, false);
                            } else {
                                Context context11 = calendarFragment.attachedContext;
                                String strFormat5 = String.format(CalculatorUtils.getLocale(context11 != null ? context11 : null), str2, Arrays.copyOf(new Object[]{Integer.valueOf(i38)}, 1));
                                charSequenceFormatHtmlText = strFormat5;
                            }
                            textViewCreateLabel2.setText(charSequenceFormatHtmlText);
                            int dayState;
                            // Backgrounds are tested in the order monthPages, weekLabels, not in
                            // selectedDays, then selectedDays, so a date in several sets takes the
                            // first match; each lookup uses the Locale.US date string.
                            if (calendarFragment.monthPages.contains(CalculatorUtils.formatDate(Locale.US, i36, i37, i38))) {
                                ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
                                // & binds before |, so this is (c & 0xffffff) | 0xa0000000: the
                                // colour's RGB is kept and its alpha forced to 0xa0, about 63%
                                // opaque.
                                shapeDrawable.getPaint().setColor((int) 4294914096L & 0xffffff | 0xa0000000);
                                shapeDrawable.getPaint().setAntiAlias(true);
                                textViewCreateLabel2.setBackground(shapeDrawable);
                                textViewCreateLabel2.setPaddingRelative(0, 0, 0, 0);
                                int i41 = calendarFragment.themeColor;
                                textViewCreateLabel2.setTextColor(-1);
                                dayState = 1;
                            } else if (calendarFragment.weekLabels.contains(CalculatorUtils.formatDate(Locale.US, i36, i37, i38))) {
                                ShapeDrawable shapeDrawable2 = new ShapeDrawable(new OvalShape());
                                // Same RGB-plus-alpha pattern with alpha 0xc0, 75% opaque.
                                shapeDrawable2.getPaint().setColor((int) 4294938368L & 0xffffff | 0xc0000000);
                                shapeDrawable2.getPaint().setAntiAlias(true);
                                textViewCreateLabel2.setBackground(shapeDrawable2);
                                textViewCreateLabel2.setPaddingRelative(0, 0, 0, 0);
                                int i43 = calendarFragment.themeColor;
                                textViewCreateLabel2.setTextColor(-1);
                                dayState = 2;
                            } else if (!calendarFragment.selectedDays.contains(CalculatorUtils.formatDate(Locale.US, i36, i37, i38))) {
                                ShapeDrawable shapeDrawable4 = new ShapeDrawable(new OvalShape());
                                // For ordinary days the oval, in the day's own colour at alpha
                                // 0x20, shows only while pressed. The pressed state is added first
                                // because StateListDrawable uses the first matching entry and the
                                // empty state set matches everything.
                                shapeDrawable4.getPaint().setColor(CalendarFragment.getDayColor(calendarFragment.countryCode, i36, i37, i38, calendarFragment.themeColor) & 0xffffff | 0x20000000);
                                shapeDrawable4.getPaint().setAntiAlias(true);
                                ColorDrawable colorDrawable = new ColorDrawable(0);
                                StateListDrawable stateListDrawable = new StateListDrawable();
                                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, shapeDrawable4);
                                stateListDrawable.addState(new int[0], colorDrawable);
                                textViewCreateLabel2.setBackground(stateListDrawable);
                                textViewCreateLabel2.setPaddingRelative(0, 0, 0, 0);
                                textViewCreateLabel2.setTextColor(CalendarFragment.getDayColor(calendarFragment.countryCode, i36, i37, i38, calendarFragment.themeColor));
                                // dayState tells the listener which background branch was taken: 0
                                // ordinary, 1 monthPages, 2 weekLabels or selectedDays.
                                dayState = 0;
                            } else {
                                ShapeDrawable shapeDrawable3 = new ShapeDrawable(new OvalShape());
                                shapeDrawable3.getPaint().setColor((int) 4294942720L & 0xffffff | 0xa0000000);
                                shapeDrawable3.getPaint().setAntiAlias(true);
                                textViewCreateLabel2.setBackground(shapeDrawable3);
                                textViewCreateLabel2.setPaddingRelative(0, 0, 0, 0);
                                int i45 = calendarFragment.themeColor;
                                textViewCreateLabel2.setTextColor(-1);
                                dayState = 2;
                            }
                            // The listener gets the page's year and month (i28, i30) and the
                            // cell's day, which for in-month cells is the cell's full date.
                            textViewCreateLabel2.setOnClickListener(new DayStateClickListener((CalendarFragment) this.data, dayState, i28, i30, i38));
                        }
                        LinearLayout linearLayout10 = new LinearLayout(context7);
                        linearLayout10.setOrientation(1);
                        linearLayout10.setLayoutParams(layoutParams5);
                        linearLayout10.setGravity(17);
                        linearLayout9.addView(linearLayout10);
                        linearLayout10.addView(textViewCreateLabel2);
                        calendar3.add(5, 1);
                    }
                    linearLayout6.addView(linearLayout9);
                }
                viewGroup.addView(linearLayout6);
                return linearLayout6;
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        switch (this.mode) {
            case 0:
                return view == obj;
            case 1:
                return view == obj;
            default:
                return view == obj;
        }
    }
}
