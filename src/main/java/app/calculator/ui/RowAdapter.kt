/*
 * Binds list rows for seven different screens through one ArrayAdapter. Each secondary constructor
 * fixes a viewType code and a row layout, and getView branches on that code. Each branch inflates
 * layoutRes only when no recycled view is passed in, casts the element at position to that
 * screen's row type, and casts source back to the screen to read its theme index, colors and
 * format strings. Help rows also take a native ad view from NativeAdRegistry and move it out of
 * whatever layout held it before. Several branches attach click and long-click listeners that
 * receive the screen and the row position.
 */
package app.calculator.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.ActivityHelp
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.R
import com.google.android.gms.ads.nativead.NativeAdView
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The primary constructor is internal and accepts any viewType/source pair, but getView casts
 * source to the screen type that belongs to viewType. A mismatched pair throws ClassCastException
 * on the first bind. items is passed to ArrayAdapter through an unchecked cast to ArrayList<Any?>,
 * so each branch casts elements to its own row type when binding.
 */
class RowAdapter internal constructor(private val viewType: Int, private val source: Any, ctx: Context?, private val layoutRes: Int, private val items: ArrayList<*>) :
        ArrayAdapter<Any?>(ctx!!, layoutRes, @Suppress("UNCHECKED_CAST") (items as ArrayList<Any?>)) {
    /**
     * Built once from the constructor context and reused for every inflate in getView.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(ctx)
    /**
     * Each secondary constructor pairs one screen type with one viewType code and one layout: 0
     * help, 5 unit converter, 1 expandable menu, 6 main menu, 2 settings, 3 date list, 4 currency.
     * Code 6 has no branch of its own and reaches getView's else branch, as would any other code.
     * A null items list throws at the !! here. For ActivityHelp, the same object serves as both
     * source and context.
     */
    constructor(source: ActivityHelp, ctx: ActivityHelp, items: ArrayList<*>?) : this(0, source, ctx, R.layout.help_row, items!!)
    constructor(source: UnitConverterFragment, ctx: Context?, items: ArrayList<*>?) : this(5, source, ctx, R.layout.row_unit_converter, items!!)
    constructor(source: ExpandableListBuilder, ctx: Context?, items: ArrayList<*>?) : this(1, source, ctx, R.layout.main_menu_row_v2, items!!)
    constructor(source: MenuFragment, ctx: Context?, items: ArrayList<*>?) : this(6, source, ctx, R.layout.row_main_menu, items!!)
    constructor(source: HelpScreen, ctx: Context?, items: ArrayList<*>?) : this(2, source, ctx, R.layout.settings_list_item, items!!)
    constructor(source: DateListFragment, ctx: Context?, items: ArrayList<*>?) : this(3, source, ctx, R.layout.row_date_list, items!!)
    constructor(source: CurrencyScreen, ctx: Context?, items: ArrayList<*>?) : this(4, source, ctx, R.layout.currency_row, items!!)

    /**
     * A recycled convertView is reused as is, because layoutRes never changes for one adapter, so
     * every recycled view has the layout this branch expects. Each branch resets visibility,
     * colors and listeners on every bind so that state from the row previously shown in a recycled
     * view does not leak into this one.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        when (viewType) {
            0 -> {
                convertView = convertView
                        ?: inflater.inflate(layoutRes, parent, false)
                // getOrNull returns null for a position past the end. The view is then returned
                // inflated but not filled in.
                val d = items.getOrNull(position) as HelpData?
                if (d != null) {
                    val helpRow = convertView.findViewById<LinearLayout>(R.id.helpRow)
                    val as0 = source as ActivityHelp
                    helpRow.setBackgroundColor(CalculatorUtils2.getBaseColor(as0.themeIndex))
                    val layout = convertView.findViewById<LinearLayout>(R.id.adLayout)
                    val helpText = convertView.findViewById<TextView>(R.id.helpText)
                    // Kind 0 is a text row. Every other kind is treated as an ad slot.
                    if (d.kind == 0) {
                        layout.visibility = View.GONE
                        helpText.visibility = View.VISIBLE
                        helpText.text = d.content
                        helpText.setTextColor(CalculatorUtils2.getTextColorForTheme(as0.themeIndex, true))
                    } else {
                        // Only the first view in NativeAdRegistry.loadedAdViews[1] is used. A view can have
                        // only one parent, so it is detached from its previous LinearLayout before
                        // being added here. Otherwise addView throws IllegalStateException.
                        val nativeAd = if (NativeAdRegistry.loadedAdViews[1] != null && (NativeAdRegistry.loadedAdViews[1] as ArrayList<*>?)!!.size > 0) (NativeAdRegistry.loadedAdViews[1] as ArrayList<*>?)!![0] as NativeAdView else null
                        // The ad's previous parent is only detached when it is a LinearLayout. A
                        // parent of any other type is left as it is, and addView below would then
                        // find the view still attached.
                        val parentLayout: LinearLayout? = if (nativeAd != null && nativeAd.parent is LinearLayout) nativeAd.parent as LinearLayout else null
                        layout.visibility = View.VISIBLE
                        helpText.visibility = View.GONE
                        // This clears every child of the previous parent, not only the ad view.
                        // That parent is usually the adLayout of another recycled help row.
                        parentLayout?.removeAllViews()
                        // Clearing this row's own slot first keeps it to at most one child when
                        // the same row is rebound.
                        layout.removeAllViews()
                        // If no ad is loaded, the slot stays visible but empty.
                        nativeAd?.let { layout.addView(it) }
                    }
                }
            }
            1 -> {
                convertView = convertView
                        ?: inflater.inflate(layoutRes, parent, false)
                // Uses getOrNull as in the help branch, so an out-of-range position yields an
                // unfilled view.
                val entry = items.getOrNull(position) as ListEntry?
                if (entry != null) {
                    val row = convertView.findViewById<FrameLayout>(R.id.mainRow)
                    val layout = convertView.findViewById<LinearLayout>(R.id.customLayout)
                    val icon = convertView.findViewById<ImageView>(R.id.rowIcon)
                    val iconPadding = convertView.findViewById<View>(R.id.iconPadding)
                    val groupText = convertView.findViewById<TextView>(R.id.rowText)
                    val truncateAt = TextUtils.TruncateAt.END
                    // Keeps the group title to one line and cuts it with an ellipsis at the end
                    // instead of wrapping or scrolling.
                    groupText?.setSingleLine(true)
                    groupText?.ellipsize = truncateAt
                    groupText?.setHorizontallyScrolling(false)
                    val m = source as ExpandableListBuilder
                    // m.groupIndent is applied as a color here. The same value colors the row
                    // background in kinds 0 and 2.
                    groupText.setBackgroundColor(m.groupIndent)
                    groupText.setTextColor(m.itemIndent)
                    val groupText0 = convertView.findViewById<TextView>(R.id.rowText0)
                    groupText0.setTextColor(m.expanderWidth)
                    val groupText1 = convertView.findViewById<TextView>(R.id.rowText1)
                    groupText1.setTextColor(m.expanderWidth)
                    val iconRes = entry.getIconRes()
                    // Branches on the enum ordinal. Ordinals 0 and 2 render as plain group text, 1
                    // and 3 as icon rows, 4 as an icon row with a different background call, and 5
                    // as a row showing only the second text view. An ordinal above 5 throws.
                    when (entry.getKind().ordinal) {
                        0, 2 -> {
                            groupText.visibility = View.VISIBLE
                            layout.visibility = View.GONE
                            groupText.text = entry.getText()
                            row.setBackgroundColor(m.groupIndent)
                        }
                        1, 3 -> {
                            groupText.visibility = View.GONE
                            layout.visibility = View.VISIBLE
                            // A row without an icon resource (0) hides the icon and shows
                            // iconPadding in its place. With an icon the reverse applies, so
                            // exactly one of the two is visible.
                            icon.visibility = if (iconRes == 0) View.GONE else View.VISIBLE
                            iconPadding.visibility = if (iconRes == 0) View.VISIBLE else View.GONE
                            groupText0.visibility = View.VISIBLE
                            groupText1.visibility = View.GONE
                            // Kinds 1 and 3 pass true to applyBackground, while kinds 4 and 5 pass
                            // false. This flag is the only difference between the 1/3 and 4
                            // branches.
                            ExpandableListBuilder.applyBackground(m, row, true)
                            groupText0.text = entry.getText()
                            if (iconRes != 0) {
                                // The tint is applied before the image is set, and only when a
                                // resource exists. An icon-less row keeps its hidden icon
                                // untouched.
                                icon.setColorFilter(m.iconSize, PorterDuff.Mode.MULTIPLY)
                                icon.setImageResource(iconRes)
                            }
                        }
                        4 -> {
                            groupText.visibility = View.GONE
                            layout.visibility = View.VISIBLE
                            icon.visibility = if (iconRes == 0) View.GONE else View.VISIBLE
                            iconPadding.visibility = if (iconRes == 0) View.VISIBLE else View.GONE
                            groupText0.visibility = View.VISIBLE
                            groupText1.visibility = View.GONE
                            ExpandableListBuilder.applyBackground(m, row, false)
                            groupText0.text = entry.getText()
                            if (iconRes != 0) {
                                icon.setColorFilter(m.iconSize, PorterDuff.Mode.MULTIPLY)
                                icon.setImageResource(iconRes)
                            }
                        }
                        5 -> {
                            groupText.visibility = View.GONE
                            layout.visibility = View.VISIBLE
                            groupText0.visibility = View.GONE
                            groupText1.visibility = View.VISIBLE
                            icon.visibility = View.GONE
                            iconPadding.visibility = View.GONE
                            ExpandableListBuilder.applyBackground(m, row, false)
                            // Kind 5 shows only rowText1, colored the same as rowText0, with both
                            // the icon and its padding hidden.
                            groupText1.text = entry.getText()
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
            }
            2 -> {
                convertView = convertView
                        ?: inflater.inflate(layoutRes, parent, false)
                // Settings rows are either group headers or item rows. One layout holds both, and
                // visibility decides which one shows.
                val item = items.getOrNull(position) as PreferenceItem?
                if (item != null) {
                    val row = convertView.findViewById<LinearLayout>(R.id.settingsRow)
                    val settingsHeader = convertView.findViewById<TextView>(R.id.settingsHeader)
                    val settingsTitle = convertView.findViewById<TextView>(R.id.settingsTitle)
                    val settingsSummary = convertView.findViewById<TextView>(R.id.settingsSummary)
                    val settingsToggle = convertView.findViewById<ImageView>(R.id.settingsToggle)
                    settingsToggle.setBackgroundColor(Color.TRANSPARENT)
                    val hs = source as HelpScreen
                    // The toggle tint is set on every bind, including header rows where the
                    // toggle's row is hidden.
                    settingsToggle.setColorFilter(hs.iconTint, PorterDuff.Mode.MULTIPLY)
                    val itemTitle = item.title
                    // Group rows show only the header text and add no listeners. The hidden row
                    // keeps any listeners from a previous bind, but a GONE view receives no
                    // clicks.
                    if (item.isGroup) {
                        settingsHeader.visibility = View.VISIBLE
                        row.visibility = View.GONE
                        settingsHeader.text = itemTitle
                        settingsHeader.setBackgroundColor(hs.backgroundColor)
                        settingsHeader.setTextColor(hs.primaryTextColor)
                    } else {
                        settingsHeader.visibility = View.GONE
                        row.visibility = View.VISIBLE
                        // Listeners are created on each bind with the current position, so a
                        // recycled row always reports the position it now shows.
                        row.setOnClickListener(ToggleClickListener(hs, position, row))
                        row.setOnLongClickListener(RowLongClickListener(hs, position, 2))
                        val pressedDrawable = ColorDrawable(hs.pressedColor)
                        val normalDrawable = ColorDrawable(hs.normalColor)
                        val bgDrawable = StateListDrawable()
                        // A StateListDrawable uses the first state set that matches. The empty set
                        // must therefore be added last as the fallback. Placed earlier, it would
                        // match every state and hide the pressed color.
                        bgDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
                        bgDrawable.addState(intArrayOf(android.R.attr.state_selected), pressedDrawable)
                        bgDrawable.addState(intArrayOf(), normalDrawable)
                        val cx = hs.context
                        // getDimension returns pixels as a float, and toInt truncates the
                        // fraction, for example 16.5 to 16. The same padding goes on the start and
                        // end sides.
                        val pad = cx!!.resources.getDimension(R.dimen.fragment_layout_margin_size).toInt()
                        row.background = bgDrawable
                        row.setPaddingRelative(pad, 0, pad, 0)
                        settingsTitle.text = itemTitle
                        settingsSummary.text = item.summary
                        settingsToggle.visibility = if (item.isSwitch) View.VISIBLE else View.GONE
                        // The switch image is set even when the toggle is hidden, so a non-switch
                        // row still has an on or off image behind it.
                        settingsToggle.setImageResource(if (item.isSwitchOn) R.drawable.ic_switch_on else R.drawable.ic_switch_off)
                        settingsTitle.setTextColor(hs.primaryTextColor)
                        settingsSummary.setTextColor(hs.secondaryTextColor)
                    }
                }
            }
            3 -> {
                convertView = convertView
                        ?: inflater.inflate(layoutRes, parent, false)
                // Unlike the first three branches, this indexes directly, so a position past the
                // end throws IndexOutOfBoundsException.
                val item = items[position] as AnniversaryRecord
                val fragment = source as DateListFragment
                // Both values are in whole pixels. They are passed to applyCardBackground twice
                // each, in vertical-horizontal-vertical-horizontal order.
                val verPadding = fragment.context!!.resources.getDimensionPixelSize(R.dimen.fragment_layout_margin_size2)
                val horPadding = fragment.context!!.resources.getDimensionPixelSize(R.dimen.calculator_screen_btn_gap)
                val noDataLayout = convertView.findViewById<LinearLayout>(R.id.noDataLayout)
                val recordedDate = convertView.findViewById<LinearLayout>(R.id.recordedData)
                val rowText = convertView.findViewById<CSVAutoSizeTextView>(R.id.rowName)
                val rowDate = convertView.findViewById<CSVAutoSizeTextView>(R.id.rowDate)
                val rowCaption = convertView.findViewById<CSVAutoSizeTextView>(R.id.rowCaption)
                val noData = convertView.findViewById<TextView>(R.id.noDataText)
                // An id of 0 marks the entry shown when there is no saved data. It gets the
                // empty-state card instead of a date row.
                if (item.id != 0L) {
                    val rightDate = Calendar.getInstance()
                    // Calendar months are zero-based, so a stored month of 1 becomes 0 (January).
                    // The seconds and time fields are zeroed to compare whole days.
                    rightDate.set(item.year, item.month - 1, item.day, 0, 0, 0)
                    val today = Calendar.getInstance()
                    // Today is truncated to midnight. Calendar.set leaves milliseconds alone, so
                    // these are cleared separately on both sides.
                    today.set(today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DATE], 0, 0, 0)
                    rightDate[Calendar.MILLISECOND] = 0
                    today[Calendar.MILLISECOND] = 0
                    // Dividing by the milliseconds in 24 hours and rounding absorbs days that are
                    // not exactly 24 hours long. For example, a span of 71 hours gives 2.958,
                    // which rounds to 3. A positive result is days past, and a negative result is
                    // days ahead.
                    val date = ((today.timeInMillis - rightDate.timeInMillis) / (60 * 60 * 24 * 1000).toDouble()).roundToInt()
                    // A difference of 0, meaning the date is today, counts as past.
                    val isFromPast = date >= 0
                    val count: Int
                    if (isFromPast) {
                        // Past dates count the day itself when the display language matches
                        val ctx = fragment.context
                        val locale = if (ctx == null) Locale.getDefault() else SharedHelpers.getLocale(ctx, 0)
                        // The count includes the day itself only when the SharedHelpers.getLocale locale (or the
                        // default) matches fragment.lngCode. With a date 3 days back, that gives 4
                        // on a match and 3 otherwise.
                        count = (if ((locale ?: Locale.getDefault()).language == fragment.languageCode) 1 else 0) + date
                    } else {
                        // For a future date 5 days ahead, date is -5 and count is 5.
                        count = -date
                    }
                    noDataLayout.visibility = View.GONE
                    recordedDate.visibility = View.VISIBLE
                    CalculatorUtils2.applyCardBackground(fragment.context, recordedDate, fragment.themeIndex, verPadding, horPadding, verPadding, horPadding)
                    recordedDate.setOnClickListener(RowClickListener(fragment, position, 3))
                    recordedDate.setOnLongClickListener(RowLongClickListener(fragment, position, 3))
                    rowText.text = item.title
                    rowText.setTextColor(CalculatorUtils2.getTextColorForTheme(fragment.themeIndex, true))
                    rowDate.text = CalculatorUtils2.formatDate(fragment.context, rightDate[Calendar.YEAR], rightDate[Calendar.MONTH] + 1, rightDate[Calendar.DAY_OF_MONTH], true, fragment.weekdayPattern)
                    rowDate.setTextColor(CalculatorUtils2.getTextColorForTheme(fragment.themeIndex, false))
                    rowCaption.setTextColor(CalculatorUtils2.getTextColorForTheme(fragment.themeIndex, false))
                    if (isFromPast) {
                        val ctx = fragment.context
                        // The same locale check is repeated so the offset matches the one added to
                        // count above. count equals that offset only when date is 0.
                        val locale = if (ctx == null) Locale.getDefault() else SharedHelpers.getLocale(ctx, 0)
                        if (count == (if ((locale ?: Locale.getDefault()).language == fragment.languageCode) 1 else 0)) {
                            // Returns early so the formatted count below does not overwrite the
                            // Today caption.
                            rowCaption.setText(R.string.today)
                            return convertView
                        }
                    }
                    // Past and future rows take different string resources. After formatCount,
                    // each occurrence of fragment.dayFormat in the result is replaced with the
                    // count as plain digits.
                    rowCaption.text = CalculatorUtils2.formatCount(fragment.context, fragment.context!!.getString(if (isFromPast) R.string.dday else R.string.inverted_dday), count).replace(fragment.dayFormat, count.toString())
                } else {
                    noDataLayout.visibility = View.VISIBLE
                    recordedDate.visibility = View.GONE
                    CalculatorUtils2.applyCardBackground(fragment.context, noDataLayout, fragment.themeIndex, verPadding, horPadding, verPadding, horPadding)
                    // The empty-state card opens the same action through FabClickListener, with
                    // argument 1.
                    noDataLayout.setOnClickListener(FabClickListener(fragment, 1))
                    noData.setTextColor(CalculatorUtils2.getTextColorForTheme(fragment.themeIndex, true))
                }
            }
            4 -> {
                convertView = convertView ?: inflater.inflate(layoutRes, parent, false)
                val item = items[position] as ResultItem
                val locale = Locale.US
                // A new DecimalFormat is built for every row bind and configured for Locale.US.
                // The text it produces is then passed to PickerDialogHelper.formatNumberPart
                // together with the screen's own number format and decimal separator.
                val decimalFormat = DecimalFormat()
                SharedHelpers.configureDecimalFormat(locale, decimalFormat, false, 1, 2)
                // This is set after the SharedHelpers.configureDecimalFormat call, so a whole value prints with no fraction
                // digits whatever that call set.
                decimalFormat.minimumFractionDigits = 0
                val reversed = convertView.findViewById<LinearLayout>(R.id.rightLeft)
                val screen = source as CurrencyScreen
                CalculatorUtils2.applyLayoutBackground(reversed, screen.themeIndex, false)
                // Both listeners are rebuilt with the current position so a recycled row reports
                // the row it now shows.
                reversed.setOnClickListener(RowClickListener(screen, position, 4))
                reversed.setOnLongClickListener(RowLongClickListener(screen, position, 4))
                val rowText0 = convertView.findViewById<TextView>(R.id.resultLabel)
                rowText0.setSingleLine(true)
                rowText0.ellipsize = TextUtils.TruncateAt.END
                rowText0.setHorizontallyScrolling(false)
                rowText0.setTextColor(CalculatorUtils2.getTextColorForTheme(screen.themeIndex, true))
                rowText0.text = item.getLabel()
                val rowText1 = convertView.findViewById<CSVAutoSizeTextView>(R.id.resultValueA)
                rowText1.setTextColor(CalculatorUtils2.getTextColorForTheme(screen.themeIndex, true))
                // Value A uses the primary text color, and value B below uses the secondary one
                // (the false argument).
                rowText1.text = PickerDialogHelper.formatNumberPart(decimalFormat.format(item.getValueA()), screen.numberFormat, screen.decimalSeparator, false)
                val rowText2 = convertView.findViewById<CSVAutoSizeTextView>(R.id.resultValueB)
                rowText2.setTextColor(CalculatorUtils2.getTextColorForTheme(screen.themeIndex, false))
                rowText2.text = PickerDialogHelper.formatNumberPart(decimalFormat.format(item.getValueB()), screen.numberFormat, screen.decimalSeparator, false)
            }
            5 -> {
                convertView = convertView ?: inflater.inflate(layoutRes, parent, false)
                // Indexes directly, so an out-of-range position throws.
                val row = items[position] as ValueRow
                val converterRow = convertView.findViewById<LinearLayout>(R.id.converterRow)
                val converterLayout = convertView.findViewById<LinearLayout>(R.id.converterLayout)
                val converterEmpty = convertView.findViewById<LinearLayout>(R.id.converterEmpty)
                val txtA = convertView.findViewById<TextView>(R.id.converterTextA)
                val txtB = convertView.findViewById<TextView>(R.id.converterTextB)
                val txtEmpty = convertView.findViewById<TextView>(R.id.converterText0)
                val icon = convertView.findViewById<ImageView>(R.id.converterIcon)
                val uc = source as UnitConverterFragment
                CalculatorUtils2.applyLayoutBackground(converterRow, uc.themeIndex, false)
                CalculatorUtils.setMaxLinesEllipsize(txtA, 1, TextUtils.TruncateAt.END)
                CalculatorUtils.setMaxLinesEllipsize(txtB, 1, TextUtils.TruncateAt.END)
                // The empty-state text is limited to one line and gets null for the truncation
                // mode.
                CalculatorUtils.setMaxLinesEllipsize(txtEmpty, 1, null)
                if (row.getIsConversion()) {
                    val catCodeA = row.getFromCode()
                    val catCodeB = row.getToCode()
                    // indexOfUnit returns -1 when a code is not found in uc.units. That value is
                    // checked below before indexing.
                    var indexA = uc.indexOfUnit(catCodeA)
                    var indexB = uc.indexOfUnit(catCodeB)
                    var labelA = ""
                    var unitLabelA = ""
                    var labelB = ""
                    var unitLabelB = ""
                    // If either unit code is not found, all four labels stay empty and both sides
                    // take the namePlaceholder branch.
                    if (indexA != -1 && indexB != -1) {
                        // Each side takes two strings from its EntryItem: unit goes into labelA or
                        // labelB, and name goes into unitLabelA or unitLabelB. Both feed the
                        // template substitution below.
                        labelA = (uc.units[indexA] as EntryItem).unit
                        unitLabelA = (uc.units[indexA] as EntryItem).name
                        labelB = (uc.units[indexB] as EntryItem).unit
                        unitLabelB = (uc.units[indexB] as EntryItem).name
                    }
                    converterLayout.visibility = View.VISIBLE
                    converterEmpty.visibility = View.GONE
                    var formatted: String
                    txtA.setTextColor(CalculatorUtils2.getTextColorForTheme(uc.themeIndex, true))
                    // A blank unit symbol uses namePlaceholder alone, which is replaced by the unit
                    // name, so only the name shows. Otherwise nameUnitTemplate gets both the name
                    // and the symbol substituted.
                    formatted = (if (CalculatorUtils.isBlank(labelA)) uc.namePlaceholder else uc.nameUnitTemplate).replace(uc.namePlaceholder, unitLabelA).replace(uc.unitPlaceholder, labelA)
                    txtA.text = formatted
                    txtB.setTextColor(CalculatorUtils2.getTextColorForTheme(uc.themeIndex, true))
                    // Same template logic as side A, applied to the target unit.
                    formatted = (if (CalculatorUtils.isBlank(labelB)) uc.namePlaceholder else uc.nameUnitTemplate).replace(uc.namePlaceholder, unitLabelB).replace(uc.unitPlaceholder, labelB)
                    txtB.text = formatted
                    icon.setBackgroundColor(Color.TRANSPARENT)
                    // The swap icon is tinted with the theme outline color over a transparent
                    // background.
                    icon.setColorFilter(CalculatorUtils2.getOutlineColor(uc.themeIndex), PorterDuff.Mode.MULTIPLY)
                    icon.setImageResource(R.drawable.ic_swap)
                } else {
                    converterLayout.visibility = View.GONE
                    converterEmpty.visibility = View.VISIBLE
                    txtEmpty.setTextColor(CalculatorUtils2.getTextColorForTheme(uc.themeIndex, true))
                }
            }
            else -> {
                convertView = convertView ?: inflater.inflate(layoutRes, parent, false)
                // Main menu rows come in four types (0 spacer, 1 button, 2 header, 3 tag). Each
                // type shows one sub-row and hides the rest.
                val item = items[position] as MenuEntry
                val row = convertView.findViewById<LinearLayout>(R.id.row)
                val spacer = convertView.findViewById<View>(R.id.spacer)
                val buttonRow = convertView.findViewById<LinearLayout>(R.id.buttonRow)
                val headerRow = convertView.findViewById<LinearLayout>(R.id.headerRow)
                val tagRow = convertView.findViewById<LinearLayout>(R.id.tagRow)
                val icon = convertView.findViewById<ImageView>(R.id.icon)
                val titleText = convertView.findViewById<CSVAutoSizeTextView>(R.id.titleText)
                val headerText = convertView.findViewById<CSVAutoSizeTextView>(R.id.headerText)
                val tagTitle = convertView.findViewById<CSVAutoSizeTextView>(R.id.tagTitle)
                // Listeners are cleared first because spacer and header rows set none. Without
                // this, a recycled view that last showed a button or tag row would stay clickable.
                row.setOnClickListener(null)
                row.setOnLongClickListener(null)
                val iconRes = item.getIconRes()
                val title = item.getTitle()
                val type = item.getType()

                when {
                    type == 0 -> {
                        // Spacer rows reuse the icon value as their height
                        val lp = spacer.layoutParams
                        // LayoutParams.height is in pixels, so a spacer with an iconRes of 24 is
                        // 24 px tall. The params are reassigned so the change is applied to the
                        // view.
                        lp.height = iconRes
                        spacer.layoutParams = lp
                        spacer.visibility = View.VISIBLE
                        spacer.setBackgroundColor(item.getBgColor())
                        buttonRow.visibility = View.GONE
                        headerRow.visibility = View.GONE
                        tagRow.visibility = View.GONE
                    }

                    type == 1 -> {
                        val mm = source as MenuFragment
                        buttonRow.visibility = View.VISIBLE
                        val bgColor = CalculatorUtils2.getMainColor(mm.themeIndex)
                        val contrastColor = if (CalculatorUtils2.isDarkTheme(mm.themeIndex)) Color.WHITE else Color.BLACK
                        // The pressed color mixes 90 percent of the theme color with about 10
                        // percent of white on dark themes or black on light ones. For example, a
                        // red channel of 200 toward white gives 200*0.9 + 255*0.100000024 = 205.5,
                        // which truncates to 205.
                        val r = (Color.red(bgColor) * 0.9f + Color.red(contrastColor) * 0.100000024f).toInt()
                        val g = (Color.green(bgColor) * 0.9f + Color.green(contrastColor) * 0.100000024f).toInt()
                        val b = (Color.blue(bgColor) * 0.9f + Color.blue(contrastColor) * 0.100000024f).toInt()
                        val pressedColor = Color.rgb(r, g, b)
                        val pressedDrawable = ColorDrawable(pressedColor)
                        val normalDrawable = ColorDrawable(bgColor)
                        val bgDrawable = StateListDrawable()
                        bgDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
                        bgDrawable.addState(intArrayOf(android.R.attr.state_selected), pressedDrawable)
                        bgDrawable.addState(intArrayOf(), normalDrawable)

                        buttonRow.background = bgDrawable
                        buttonRow.setPaddingRelative(0, 0, 0, 0)
                        spacer.visibility = View.GONE
                        headerRow.visibility = View.GONE
                        tagRow.visibility = View.GONE
                        // The tint is set before the image, and a zero resource clears the image
                        // so a recycled icon does not remain.
                        icon.setColorFilter(CalculatorUtils2.getWhiteColor(mm.themeIndex), PorterDuff.Mode.MULTIPLY)
                        if (iconRes != 0) {
                            icon.setImageResource(iconRes)
                        } else {
                            icon.setImageDrawable(null)
                        }
                        titleText.setTextColor(CalculatorUtils2.getWhiteColor(mm.themeIndex))
                        titleText.text = title

                        row.setOnClickListener(MenuItemClickListener(mm, item))
                    }

                    type == 2 -> {
                        val mm = source as MenuFragment
                        headerRow.visibility = View.VISIBLE
                        tagRow.visibility = View.GONE
                        spacer.visibility = View.GONE
                        buttonRow.visibility = View.GONE

                        // Themes 11 to 13 use the primary text color for headers, theme 0 uses its
                        // accent color, and every other theme uses its main color.
                        val headerColor = if (mm.themeIndex in 11..13) {
                            CalculatorUtils2.getTextColorForTheme(mm.themeIndex, true)
                        } else if (mm.themeIndex == 0) {
                            CalculatorUtils2.getAccentColor(mm.themeIndex)
                        } else {
                            CalculatorUtils2.getMainColor(mm.themeIndex)
                        }
                        headerText.setTextColor(headerColor)
                        headerText.text = title

                    }

                    type == 3 -> {
                        tagRow.visibility = View.VISIBLE
                        val mm = source as MenuFragment
                        // Tag rows are transparent at rest and show the theme ripple color while
                        // pressed or selected.
                        val pressedColor = CalculatorUtils2.getRippleColor(mm.themeIndex)
                        val pressedDrawable = ColorDrawable(pressedColor)
                        val normalDrawable = ColorDrawable(Color.TRANSPARENT)
                        val bgDrawable = StateListDrawable()
                        bgDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
                        bgDrawable.addState(intArrayOf(android.R.attr.state_selected), pressedDrawable)
                        bgDrawable.addState(intArrayOf(), normalDrawable)
                        tagRow.background = bgDrawable
                        tagRow.setPaddingRelative(0, 0, 0, 0)
                        spacer.visibility = View.GONE
                        buttonRow.visibility = View.GONE
                        headerRow.visibility = View.GONE
                        tagTitle.setTextColor(CalculatorUtils2.getTextColorForTheme(mm.themeIndex, true))
                        tagTitle.text = title

                        // The arguments are in the reverse order from the button row's listener,
                        // which selects a different MenuItemClickListener constructor.
                        row.setOnClickListener(MenuItemClickListener(item, mm))
                        row.setOnLongClickListener(TagLongClickListener(mm, 10))
                    }
                }
            }
        }

        // Every branch assigns convertView from the recycled view or a fresh inflate before this
        // point, so the !! does not see null.
        return convertView!!
    }
}
