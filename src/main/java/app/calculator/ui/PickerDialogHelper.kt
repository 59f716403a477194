/*
 * Collects the calculator's shared helpers: number-string formatting for the display, token search
 * matching, themed dialog factories, a date and time picker panel built in code, and the gating of
 * full-screen ads. Each theme-aware factory reads the "dlc_theme" preference as an integer, falls
 * back to theme 0, and passes it to ThemeColors. Numbers travel as strings:
 * formatScientificOrPlain marks a value in scientific form with an "S" prefix, formatNumberPart
 * can turn that into "{pow_mantissa_exponent}" markup, and formatScientific renders the markup as
 * mantissa × 10 to the exponent. The ad path runs from shouldShowAd through showFullScreenAd to
 * showInterstitialAd, with state shared in InterstitialAdManager.instance. showInterstitialAd only
 * applies a cooldown once a cooldown key has been set there, which showFullScreenAd does.
 * PickerDialogHelper forwards every function under one or more names, and AppUtils and CalcUtils
 * alias it.
 */
@file:JvmName("CalcUtils")

package app.calculator.ui

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import ads.PendingAdRequest
import billing.BillingState
import callbacks.CallbackHolder
import com.braleria.dlcalculator.R
import core.AdManager
import core.InterstitialAdManager
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.google.firebase.analytics.FirebaseAnalytics
import com.ironsource.sdk.controller.DialogActionDispatcher
import prefs.PrefStore
import text.StringFormatter
import java.math.BigInteger
import java.text.DateFormat
import java.text.DateFormatSymbols
import java.text.DecimalFormat
import java.text.Normalizer
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Exposed unchanged as PickerDialogHelper.encodedIds; the ad code here takes its unit id from
 * AdConfig.decodeId over AdConfig.ENCODED_IDS.
 */
val encodedIds = intArrayOf(
    5323, 2648, 4638, 1707, 1874, 4959, 4556, 2574, 3624, 2959,
    3798, 2697, 4273, 3896, 2492, 1688, 1958, 3585, 4174, 2538,
    1970, 3497, 1781, 3180, 2377, 2510, 2559, 4361, 3332, 2870,
    2226, 2400, 3739, 2885, 6783, 7483, 1466, 5153, 2621, 4524,
    3189, 1730, 1892, 3301
)

// Below this absolute value a non-zero result is shown in scientific form
val smallThreshold = DecimalValue("0.0000000001")

// From this absolute value on a result is shown in scientific form
val hugeThreshold = DecimalValue("1000000000000000000")

/**
 * Shows the interstitial ad when the cooldown has passed; otherwise runs the stored dismiss callback.
 */
fun showInterstitialAd(activity: Context?, flowTag: String?) {
    // The ad state is read from and written to this one shared manager: cooldownKey, minInterval,
    // dismissCallback, interstitialAd and adShown. showFullScreenAd fills the first three before
    // it hands over here.
    val manager = InterstitialAdManager.instance
    // Takes entry 2 of the encoded ad ids, the same entry showFullScreenAd checks for readiness.
    val adUnitId = AdConfig.decodeId(2, AdConfig.ENCODED_IDS)
    val premium = BillingState.isPremium
    // Premium users, and a manager with no cooldown key, skip past the ad to the dismiss callback
    // at the end, so the caller's follow-up action still runs.
    if (!premium) {
        val cooldownKey = manager.cooldownKey
        if (cooldownKey != null && cooldownKey.length != 0) {
            // Floors the interval at 3 seconds, so a minInterval of 0 or 1 still caps at 3.
            val cappingSeconds = maxOf(3L, manager.minInterval)
            val lastShownKey = manager.cooldownKey
            var lastShownMs = ""
            // A null context or a failing preference read leaves lastShownMs empty, and
            // toLongOrZero turns that into 0 before the elapsed check.
            if (activity != null) {
                try {
                    val app = activity.applicationContext
                    if (app != null) {
                        lastShownMs = CalculatorUtils.getPrefString(PrefStore.load(app), lastShownKey, "")
                    }
                } catch (_: Exception) {}
            }
            // If the interval has not passed, control falls through to the callback at the end and
            // the flow goes on without an ad. If it has passed but no ad is ready, the return at
            // the end of this block leaves the callback unrun.
            if (CalculatorUtils.isIntervalElapsed(CalculatorUtils.toLongOrZero(lastShownMs), cappingSeconds)) {
                if (manager.isAdReady(adUnitId)) {
                    manager.interstitialAd?.responseInfo?.mediationAdapterClassName
                    val cooldownKey2 = manager.cooldownKey
                    if (cooldownKey2 != null && cooldownKey2.length != 0) {
                        // The show time is stored in milliseconds under the cooldown key before
                        // show() is called, so any later call within the interval is capped by
                        // this timestamp.
                        PrefStore.load(activity!!.applicationContext).edit()
                            .putString(manager.cooldownKey, System.currentTimeMillis().toString()).apply()
                    }
                    // InterstitialCallbacks(0) receives the ad's full-screen events. It is
                    // assigned on every show, so it replaces any earlier callback on the same ad
                    // object.
                    manager.interstitialAd?.fullScreenContentCallback = InterstitialCallbacks(0)
                    // adShown stops the same loaded ad from showing twice. Once it is set, the ad
                    // object is dropped and the flow continues through the dismiss callback
                    // instead.
                    if (!manager.adShown) {
                        // show() needs an Activity, so the context passed in must be one on this
                        // path.
                        manager.interstitialAd?.show(activity as Activity)
                        manager.adShown = true
                        if (flowTag != null && flowTag.length != 0) {
                            // The flow tag doubles as the Firebase Analytics event name. A null or
                            // empty tag logs nothing.
                            FirebaseAnalytics.getInstance(activity).logEvent(flowTag, null)
                        }
                        return
                    }
                    manager.interstitialAd = null
                    val callbackContainer = manager.dismissCallback
                    if (callbackContainer != null) {
                        (callbackContainer.action as Function0<*>?)?.invoke()
                        return
                    }
                }
                return
            }
        }
    }
    // Reached for premium users, for a missing cooldown key, or when the interval has not yet
    // passed.
    val callbackContainer = manager.dismissCallback
    if (callbackContainer != null) {
        (callbackContainer.action as Function0<*>?)?.invoke()
    }
}

/**
 * Keeps the first [maxDigits] characters of the fractional portion of [num]
 * and drops the rest.
 */
fun truncateDecimals(maxDigits: Int, num: String): String {
    val dotPos = num.indexOf('.')
    if (dotPos == -1) return num
    // Truncates without rounding. For example, truncateDecimals(2, "3.14159") finds the dot at 1
    // and gets keepEnd 4, giving "3.14", and "3.999" gives "3.99". When keepEnd passes the length,
    // the whole string is kept, and a string without a dot returns unchanged.
    val keepEnd = dotPos + 1 + maxDigits
    return num.substring(0, if (keepEnd > num.length) num.length else keepEnd)
}

/** @Tip 轉半形空白, Normalizer.Form.NFKC 可轉全形空白 */
fun matchesTokens(
    haystack: String, normalizeAccents: Boolean, vararg needles: String
): Boolean {
    // An empty search string matches every input, whatever the needles are.
    if (haystack.isEmpty()) return true

    // All non-empty needles are trimmed and joined with spaces into one text, so a token may be
    // found in any of them, or even across the join.
    val sb = StringBuilder()
    for (s in needles) {
        if (s.isEmpty()) continue
        sb.append(s.trim()).append(" ")
    }
    // Non-breaking and ideographic spaces, tabs and newlines become plain spaces and carriage
    // returns vanish, so both sides split and match on the same space character.
    val needle = sb.toString()
        .replace('\u00a0', ' ')
        .replace('\u3000', ' ')
        .replace("\r", "")
        .replace("\t", " ")
        .replace("\n", " ")
        .trim()

    var needle2 = needle
    // NFD splits letters from their accents, the regex removes the combining marks, and NFC
    // recomposes the rest. "Café" becomes "Cafe", so a search for "cafe" can match it.
    if (normalizeAccents) {
        val temp = Normalizer.normalize(needle2, Normalizer.Form.NFD)
        needle2 = Normalizer.normalize(
            "\\p{InCombiningDiacriticalMarks}+".toRegex().replace(temp, ""),
            Normalizer.Form.NFC
        ).trim()
    }

    var haystack2 = haystack
    // The search text gets the same accent stripping, so both sides are compared in the same form.
    if (normalizeAccents) {
        val temp = Normalizer.normalize(haystack2, Normalizer.Form.NFD)
        haystack2 = Normalizer.normalize(
            "\\p{InCombiningDiacriticalMarks}+".toRegex().replace(temp, ""),
            Normalizer.Form.NFC
        )
    }

    // The search text is split on plain spaces into tokens, and each token is then looked for in
    // the needle text.
    val tokens = CalculatorUtils.splitToList(
        false,
        haystack2
            .replace('\u00a0', ' ')
            .replace('\u3000', ' ')
            .replace("\r", "")
            .replace("\t", " ")
            .replace("\n", " ")
            .trim(),
        ' '
    )

    var result = true
    // Every token must be found (logical AND), and the loop stops at the first miss. For example,
    // search "sq ROOT" against needles "Square Root" and "math" builds the needle text "Square
    // Root math"; both tokens occur ignoring case, so the result is true, while "sq cube" gives
    // false.
    for (token in tokens) {
        if (!result) return result
        // Escape regex metacharacters so the token is matched literally
        val escaped = (token as String)
            .replace("\\", "\\\\")
            .replace("{", "\\{").replace("}", "\\}")
            .replace("[", "\\[").replace("]", "\\]")
            .replace("+", "\\+").replace("?", "\\?")
            .replace("*", "\\*").replace("(", "\\(")
            .replace(")", "\\)").replace(".", "\\.")
            .replace("^", "\\^").replace("$", "\\$")
            .replace("|", "\\|")
        // Regex.matches must cover the whole needle text, so the leading and trailing .* let the
        // escaped token sit anywhere, and (?i) makes the comparison case-insensitive.
        val pattern = StringFormatter.concatThree("(?i).*", escaped, ".*")
        result = Regex(pattern).matches(needle2)
    }
    return result
}

/** Formats a "{pow_mantissa_exponent}" item as mantissa × 10 to the exponent. */
fun formatScientific(perItem: String, separatorStyle: NumberFormat, decimalSep: Char, useSuperscript: Boolean): String {
    // The braces are stripped and the rest is split on '_' into at most three parts. "{pow_1.5_3}"
    // gives "pow", "1.5" and "3"; the first part is ignored.
    val cleaned = perItem.replace("{", "").replace("}", "")
    val arr = CalculatorUtils.splitToArray(cleaned, '_', 3, false)
    val num = StringBuilder()
    // The mantissa goes through formatNumberPart with keepMarkup false, so it gets the caller's
    // grouping and decimal separator.
    num.append(formatNumberPart(arr[1], separatorStyle, decimalSep, false))
    val times = "\u00d7"
    num.append(times)
    // With superscript the result is HTML, for example 1.5×10<sup><small>3</small></sup>, which
    // only reads as a power where the text is rendered as HTML. Without it the exponent is
    // appended plainly, giving 1.5×103.
    if (useSuperscript) {
        num.append("10<sup><small>").append(arr[2]).append("</small></sup>")
    } else {
        num.append("10").append(arr[2])
    }
    return num.toString()
}

/** Strips leading zeros from a 2–3 digit numeric result, preserving any leading sign. */
fun normalizeSignedDigits(num: String, hasSign: Boolean): String {
    val sign: String
    var result = num
    // A leading '+' or '-' is set aside only when hasSign is true and more than one character is
    // present, so "-" alone stays as the number.
    if (result.length > 1 && hasSign && (result[0] == '+' || result[0] == '-')) {
        sign = result[0].toString()
        result = result.substring(1)
    } else sign = ""
    // Only two- and three-character results lose zeros. "-05" gives "-5", "007" gives "7" and
    // "000" gives "0". "070", "10" and "0012" stay as they are, and so does "0A", because its last
    // character is not a decimal digit.
    when {
        result.length == 2 && result[0] == '0' && result[1] in '0'..'9' -> result = result[1].toString()
        result.length == 3 && result[0] == '0' && result[1] == '0' && result[2] in '0'..'9' -> result = result[2].toString()
    }
    return StringFormatter.concatPair(sign, result)
}

/** Strips the leading zero from a 2 digit result whose second digit is 0-9 or A-F. */
fun normalizeZeroDigit(num: String): String {
    // Accepts an uppercase hex digit in second place. "0A" gives "A" and "07" gives "7", but
    // lowercase "0a" and the three-character "00F" stay unchanged.
    var result = num
    if (result.length == 2 && result[0] == '0' &&
        (result[1] in '0'..'9' || result[1] in 'A'..'F')) {
        result = result[1].toString()
    }
    return result
}

/** Light haptic keypad feedback. */
fun performHapticFeedback(view: View?) {
    if (view == null) return
    // KEYBOARD_TAP is the platform's short keypress effect. Whether it is felt still depends on
    // the view's and the system's haptic settings.
    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
}

/**
 * Returns the numbers from delta to dim inclusive as strings, dim + 1 - delta items; (1, 12) gives
 * "1" through "12". The "%01d" width of one adds no padding, and String.format uses the default
 * locale's digits.
 */
fun formatNumberRange(delta: Int, dim: Int): Array<String> =
    Array(dim + 1 - delta) { i -> String.format("%01d", i + delta) }

/**
 * Collects up to two zeros by trying digits with more zeros appended. It stops at the first trial
 * whose product with value, or whose quotient of value by it, compares below zero.
 */
fun zerosUntilThreshold(startWithZero: Boolean, multiply: Boolean, digits: String, value: DecimalValue): String {
    var temp = digits
    val length: Int
    var result: String
    // With startWithZero, one zero is already counted in result and appended to temp, so only one
    // more trial runs. Otherwise two trials run, starting from digits itself. Either way the
    // result holds at most two zeros.
    if (startWithZero) {
        temp += "0"
        length = 1
        result = "0"
    } else {
        length = 2
        result = ""
    }
    // Each trial appends one more zero. For digits "12" without startWithZero the trials are "120"
    // and then "1200", and the result is "", "0" or "00" depending on which check fails first.
    for (i in 0 until length) {
        temp += "0"
        val zero = DecimalValue.ZERO
        val temp2 = DecimalValue(temp, zero)
        // multiply selects value × trial, otherwise value ÷ trial. The first negative comparison
        // returns the zeros collected so far.
        if (multiply && value.multiply(temp2).compareTo(zero) < 0) return result
        if (!multiply && value.divide(temp2).compareTo(zero) < 0) return result
        result += "0"
    }
    return result
}

/**
 * Returns the LocalizedStrings entry for key, or an empty string when the lookup gives null.
 */
fun lookupString(context: Context, key: String): String {
    val value = LocalizedStrings.load(context).get(key) as String?
    return value ?: ""
}

/**
 * Returns an AlertDialogFragment that carries the saved theme's colours, including those of its
 * list items. It has no title, message or buttons; only colours and styles are set.
 */
fun createPickerDialog(activity: Context): AlertDialogFragment {
    // The theme id comes from the "dlc_theme" preference. A null application context or a failing
    // read yields an empty string, and any text that is not an integer falls back to theme 0.
    // Every dialog factory below repeats these steps.
    val themeIDStr: String = try {
        val app = activity.applicationContext
        if (app != null) CalculatorUtils.getPrefString(PrefStore.load(app), "dlc_theme", "") else ""
    } catch (e: Exception) { "" }
    val themeID = try { themeIDStr.toInt() } catch (e: Exception) { 0 }

    val mDialogBuilder: AlertDialogFragment = AlertDialogFragment().apply {
        context = activity
        setTitleBackgroundColor(ThemeColors.getMainColor(themeID))
        setTitleTextColor(ThemeColors.getWhiteColor(themeID))
        setContentBackgroundColor(ThemeColors.getTextColorForState(themeID, false))
        itemRippleColor = ThemeColors.getRippleColor(themeID)
        // A pressed-item colour of 0 is fully transparent ARGB.
        itemPressedColor = 0
        // Each item colour change is followed by notifyDataSetChanged on both adapters, when they
        // exist, so rows that are already bound redraw in the new colour.
        adapter?.notifyDataSetChanged()
        adapter2?.notifyDataSetChanged()
        itemRadioFillColor = ThemeColors.getTextColorForTheme(themeID, true)
        adapter?.notifyDataSetChanged()
        adapter2?.notifyDataSetChanged()
        setDividerColor(ThemeColors.getBaseColor(themeID))
        setButtonBarColor(ThemeColors.getDisabledColor(themeID))
        itemTextColor = ThemeColors.getOutlineColor(themeID)
        adapter?.notifyDataSetChanged()
        adapter2?.notifyDataSetChanged()
        // The critical, urgent and positive button styles each get their own
        // getPrimaryStateDrawable call, paired with the theme's text colour for the true state.
        setCriticalButtonStyle(ThemeColors.getPrimaryStateDrawable(activity, themeID), ThemeColors.getTextColorForTheme(themeID, true))
        setUrgentOptionStyle(ThemeColors.getPrimaryStateDrawable(activity, themeID), ThemeColors.getTextColorForTheme(themeID, true))
        setPositiveOptionStyle(ThemeColors.getPrimaryStateDrawable(activity, themeID), ThemeColors.getTextColorForTheme(themeID, true))
    }
    return mDialogBuilder
}

/**
 * Builds a DatePickerPanel and its whole view tree in code for pickerMode 0 (date and time), 1
 * (date only) or 2 (time only). It reads the locale's date and time patterns to choose digit
 * widths and field order, then themes the panel and its dialog. The dialog is reached through
 * getOrCreateDialog on the returned panel.
 */
fun buildPickerView(activity: Context, datePicker: Int): DatePickerPanel {
    // Uses the same theme id lookup as the dialog factories: "dlc_theme" parsed as an integer, or
    // 0 when it is missing or invalid.
    val themeIDStr: String = try {
        val app = activity.applicationContext
        if (app != null) CalculatorUtils.getPrefString(PrefStore.load(app), "dlc_theme", "") else ""
    } catch (e: Exception) { "" }
    val themeID = try { themeIDStr.toInt() } catch (e: Exception) { 0 }

    val mDatePanel = DatePickerPanel(activity)
    mDatePanel.pickerMode = datePicker

    // 先取預設 locale
    val locale = CalculatorUtils.getLocale(activity)
    // The LONG date pattern of the app locale is only inspected as text; nothing is formatted with
    // it.
    val localizedPattern = (DateFormat.getDateInstance(DateFormat.LONG, locale) as SimpleDateFormat).toPattern()
    // Three month letters select month names (style 3, from getShortMonthNames), two select
    // two-digit numbers (style 2), and fewer select single digits (style 1).
    if (!localizedPattern.contains("mmm") && !localizedPattern.contains("MMM")) {
        if (!localizedPattern.contains("mm") && !localizedPattern.contains("MM")) {
            mDatePanel.monthStyle = 1
        } else {
            mDatePanel.monthStyle = 2
        }
    } else {
        mDatePanel.monthStyle = 3
        mDatePanel.monthNames = CalculatorUtils.getShortMonthNames(locale)
    }
    // Numeric styles overwrite all twelve month labels with 1 to 12, using a format that
    // StringFormatter.surround builds from monthStyle between "%0" and "d", in the date locale.
    // monthNames therefore needs twelve slots.
    if (mDatePanel.monthStyle < 3) {
        for (i in 0 until 12) {
            mDatePanel.monthNames[i] = String.format(locale, StringFormatter.surround(mDatePanel.monthStyle, "%0", "d"), i + 1)
        }
    }
    // Days use two digits when the pattern contains "dd" or "DD", and one digit otherwise.
    mDatePanel.dayDigits = if (!localizedPattern.contains("dd") && !localizedPattern.contains("DD")) 1 else 2

    // The first unquoted day, month or year letter decides the wheel order
    var dateOrder = 0
    // Quoted literal text is skipped by toggling inQuote at each apostrophe. For "MMMM d, y" the
    // first letter is M, giving order 1; "d MMMM y" gives 0 and "y-MM-dd" gives 2. A pattern with
    // none of these letters keeps order 0.
    var inQuote = false
    for (token in localizedPattern) {
        if (token == '\'') {
            inQuote = !inQuote
            continue
        }
        if (inQuote) continue
        if (token == 'D' || token == 'd') {
            dateOrder = 0
            break
        }
        if (token == 'M' || token == 'm') {
            dateOrder = 1
            break
        }
        if (token == 'Y' || token == 'y') {
            dateOrder = 2
            break
        }
    }
    mDatePanel.pickerLayout = dateOrder

    // When SharedHelpers.getLocale gives null, the default locale is used for the time pattern and the AM/PM labels.
    val timeLocale = SharedHelpers.getLocale(activity, 0) ?: Locale.getDefault()
    // The SHORT time pattern decides the hour and minute label formats, whether the first hour
    // slot is shifted (k or K), and where the AM/PM marker goes.
    val bcf = (DateFormat.getTimeInstance(DateFormat.SHORT, timeLocale) as SimpleDateFormat).toPattern()
    mDatePanel.timeSeparator = ":"
    // The AM and PM labels are the first two amPmStrings of the time locale.
    mDatePanel.amLabel = DateFormatSymbols(timeLocale).amPmStrings[0]
    mDatePanel.pmLabel = DateFormatSymbols(timeLocale).amPmStrings[1]
    // Doubled hour letters select hour mode 2 and single ones mode 1. Doubled minute letters do
    // the same for thirdMode.
    mDatePanel.secondMode = if (!bcf.contains("hh") && !bcf.contains("HH") && !bcf.contains("kk") && !bcf.contains("KK")) 1 else 2
    mDatePanel.thirdMode = if (!bcf.contains("mm") && !bcf.contains("MM")) 1 else 2
    // Any k or K in the time pattern changes the hour picker's first slot: 0 instead of 12 in the
    // 12-hour layouts, and 24 instead of 0 in the 24-hour layout.
    mDatePanel.usesKHour = bcf.contains("k") || bcf.contains("K")

    // Where the AM/PM marker stands relative to the hour
    var hasAmPm = false
    // hourAfterAmPm records whether an AM/PM letter had already been seen when the last unquoted
    // hour letter appeared.
    var hourAfterAmPm = false
    var quoted = false
    for (token in bcf) {
        if (token == '\'') {
            quoted = !quoted
        } else if (!quoted) {
            if (token == 'A' || token == 'a') {
                hasAmPm = true
            } else if (token == 'H' || token == 'K' || token == 'h' || token == 'k') {
                hourAfterAmPm = hasAmPm
            }
        }
    }
    // "h:mm a" gives order 0 (AM/PM after the time), "a h:mm" gives 1 (AM/PM before it), and
    // "HH:mm", which has no marker, gives 2 (24 hours).
    mDatePanel.layoutOrder = if (hasAmPm) (if (hourAfterAmPm) 1 else 0) else 2

    // Sizes are read from dimension resources as pixels. The divider height comes from
    // SharedHelpers.dimensionToPx with unit code 1 and value 1.0.
    val smallSpacing = activity.resources.getDimensionPixelSize(R.dimen.__picker_spacing_small)
    val mediumSpacing = activity.resources.getDimensionPixelSize(R.dimen.__picker_spacing_medium)
    val calendarHeight = activity.resources.getDimensionPixelSize(R.dimen.__picker_calendar_height)
    val timeRowHeight = activity.resources.getDimensionPixelSize(R.dimen.__picker_time_row_height)
    val dividerHeight = SharedHelpers.dimensionToPx(activity, 1, 1.0f).toInt()
    val rowHeight = activity.resources.getDimensionPixelSize(R.dimen.__picker_row_height)
    val sidePadding = activity.resources.getDimensionPixelSize(R.dimen.__picker_side_padding)

    // In these layout params -1 is MATCH_PARENT and -2 WRAP_CONTENT; orientation 1 is vertical and
    // 0 horizontal, and gravity 17 is CENTER.
    val rootParams = LinearLayoutCompat.LayoutParams(-1, -2)
    val panelRoot = mDatePanel.panelRoot
    panelRoot.setPaddingRelative(0, 0, 0, 0)
    panelRoot.setOrientation(1)
    panelRoot.setLayoutParams(rootParams)
    panelRoot.setGravity(17)
    // This first background uses the panel's current colour. It is replaced by the theme's primary
    // colour near the end.
    panelRoot.setBackgroundColor(mDatePanel.mSelectedColor)

    // The date section has the fixed calendar height. The time section below it gets the fixed row
    // height plus padding on the sides and edges.
    val dateParams = LinearLayoutCompat.LayoutParams(-1, calendarHeight)
    val dateSection = mDatePanel.dateSection
    dateSection.setOrientation(1)
    dateSection.setLayoutParams(dateParams)
    dateSection.setPaddingRelative(0, 0, 0, 0)
    dateSection.setGravity(17)

    val timeParams = LinearLayoutCompat.LayoutParams(-1, timeRowHeight)
    val timeSection = mDatePanel.timeSection
    timeSection.setOrientation(0)
    timeSection.setLayoutParams(timeParams)
    timeSection.setPaddingRelative(sidePadding, smallSpacing, sidePadding, smallSpacing)
    timeSection.setGravity(17)

    // The divider is a full-width line with margins on all four sides. Only mode 0 adds it,
    // between the date and time sections.
    val dividerParams = LinearLayoutCompat.LayoutParams(-1, dividerHeight)
    dividerParams.marginStart = smallSpacing
    dividerParams.topMargin = mediumSpacing
    dividerParams.marginEnd = smallSpacing
    dividerParams.bottomMargin = mediumSpacing
    val dividerView = mDatePanel.dividerView
    dividerView.layoutParams = dividerParams
    dividerView.setPaddingRelative(0, 0, 0, 0)

    // Only the sections for the chosen mode are attached to the root. Any mode other than 0, 1 or
    // 2 attaches nothing, and the date and time blocks below are skipped as well.
    when (mDatePanel.pickerMode) {
        0 -> {
            panelRoot.addView(dateSection)
            panelRoot.addView(dividerView)
            panelRoot.addView(timeSection)
        }
        1 -> panelRoot.addView(dateSection)
        2 -> panelRoot.addView(timeSection)
    }

    // isLtr decides how the arrows, the pager and the time picker order are mirrored below.
    val mode = mDatePanel.pickerMode
    val isLtr = mDatePanel.isLtr
    val timeContainer: ViewGroup

    // 日期區塊
    if (mode != 0 && mode != 1) {
        // Time-only mode skips the whole date block. In both branches the time pickers go into
        // timeSection.
        timeContainer = timeSection
    } else {
        mDatePanel.updatePickers()
        val navParams = LinearLayoutCompat.LayoutParams(-1, rowHeight)
        val navigationRow = mDatePanel.navigationRow
        navigationRow.setOrientation(0)
        navParams.topMargin = smallSpacing
        navigationRow.setLayoutParams(navParams)
        navigationRow.setPaddingRelative(0, 0, 0, 0)
        navigationRow.setGravity(17)

        // The calendar frame has height 0 with weight 1, so it fills whatever height the date
        // section has left below the navigation row.
        val frameParams = LinearLayoutCompat.LayoutParams(-1, 0, 1.0f)
        frameParams.bottomMargin = smallSpacing
        val calendarFrame = mDatePanel.calendarFrame
        calendarFrame.layoutParams = frameParams
        calendarFrame.setPaddingRelative(0, 0, 0, 0)

        // The previous and next buttons are rowHeight wide and as tall as the row, so they are
        // square. The title container takes the remaining width by weight.
        val prevParams = LinearLayoutCompat.LayoutParams(rowHeight, -1)
        prevParams.marginStart = mediumSpacing
        val prevButton = mDatePanel.prevButton
        prevButton.layoutParams = prevParams
        prevButton.setPaddingRelative(0, 0, 0, 0)
        prevButton.setGravity(17)
        timeContainer = timeSection

        val titleContainerParams = LinearLayoutCompat.LayoutParams(0, -1, 1.0f)
        val titleContainer = mDatePanel.titleContainer
        titleContainer.setLayoutParams(titleContainerParams)
        titleContainer.setPaddingRelative(0, 0, 0, 0)
        titleContainer.setGravity(17)

        val titleParams = LinearLayoutCompat.LayoutParams(-2, -1)
        val titleView = mDatePanel.titleView
        titleView.layoutParams = titleParams
        titleView.setPaddingRelative(0, 0, 0, 0)
        titleView.setGravity(17)

        val nextParams = LinearLayoutCompat.LayoutParams(rowHeight, -1)
        nextParams.marginEnd = mediumSpacing
        val nextButton = mDatePanel.nextButton
        nextButton.layoutParams = nextParams
        nextButton.setPaddingRelative(0, 0, 0, 0)
        nextButton.setGravity(17)

        val pageParams = LinearLayoutCompat.LayoutParams(-1, -1)
        val calendarPage = mDatePanel.calendarPage
        calendarPage.setOrientation(1)
        calendarPage.setLayoutParams(pageParams)
        calendarPage.setPaddingRelative(0, 0, 0, 0)
        calendarPage.setGravity(17)
        // The month page and the wheel row overlap in the same frame and both start INVISIBLE, so
        // neither shows until one of them is made visible.
        calendarPage.visibility = View.INVISIBLE

        val wheelParams = LinearLayoutCompat.LayoutParams(-1, -1)
        val wheelRow = mDatePanel.wheelRow
        wheelRow.setOrientation(0)
        wheelRow.setLayoutParams(wheelParams)
        wheelRow.setPaddingRelative(0, 0, 0, 0)
        wheelRow.setGravity(17)
        wheelRow.visibility = View.INVISIBLE

        val weekdayParams = LinearLayoutCompat.LayoutParams(-1, rowHeight)
        val weekdayRow = mDatePanel.weekdayRow
        weekdayRow.setOrientation(0)
        weekdayParams.marginStart = smallSpacing
        weekdayParams.marginEnd = smallSpacing
        weekdayRow.setLayoutParams(weekdayParams)
        weekdayRow.setPaddingRelative(0, 0, 0, 0)
        weekdayRow.setGravity(17)

        val pagerParams = LinearLayoutCompat.LayoutParams(-1, 0, 1.0f)
        pagerParams.marginStart = smallSpacing
        pagerParams.marginEnd = smallSpacing
        val pager = mDatePanel.pager
        pager.layoutParams = pagerParams
        pager.setPaddingRelative(0, 0, 0, 0)
        // In right-to-left layouts the pager is rotated 180 degrees about its vertical axis, so
        // its pages run right to left.
        if (!isLtr) {
            pager.rotationY = 180.0f
        }

        // The three date wheels share the row's width equally by weight. The separators between
        // them are given zero width.
        val picker1Params = LinearLayoutCompat.LayoutParams(0, -1, 1.0f)
        picker1Params.marginStart = smallSpacing
        val datePicker1 = mDatePanel.datePicker1
        datePicker1.layoutParams = picker1Params
        datePicker1.setPaddingRelative(0, 0, 0, 0)
        datePicker1.setGravity(17)

        val picker2Params = LinearLayoutCompat.LayoutParams(0, -1, 1.0f)
        val datePicker2 = mDatePanel.datePicker2
        datePicker2.layoutParams = picker2Params
        datePicker2.setPaddingRelative(0, 0, 0, 0)
        datePicker2.setGravity(17)

        val picker3Params = LinearLayoutCompat.LayoutParams(0, -1, 1.0f)
        picker3Params.marginEnd = smallSpacing
        val datePicker3 = mDatePanel.datePicker3
        datePicker3.layoutParams = picker3Params
        datePicker3.setPaddingRelative(0, 0, 0, 0)
        datePicker3.setGravity(17)

        val separator1Params = LinearLayoutCompat.LayoutParams(0, -1)
        val dateSeparator1 = mDatePanel.dateSeparator1
        dateSeparator1.layoutParams = separator1Params
        dateSeparator1.setGravity(17)

        val separator2Params = LinearLayoutCompat.LayoutParams(0, -1)
        val dateSeparator2 = mDatePanel.dateSeparator2
        dateSeparator2.layoutParams = separator2Params
        dateSeparator2.setGravity(17)

        // The tree: dateSection holds navigationRow (previous, title, next) above calendarFrame.
        // The frame stacks calendarPage (weekday row above the pager) and wheelRow (three wheels
        // with separators).
        dateSection.addView(navigationRow)
        dateSection.addView(calendarFrame)
        navigationRow.addView(prevButton)
        navigationRow.addView(titleContainer)
        navigationRow.addView(nextButton)
        titleContainer.addView(titleView)
        calendarFrame.addView(calendarPage)
        calendarFrame.addView(wheelRow)
        calendarPage.addView(weekdayRow)
        calendarPage.addView(pager)
        wheelRow.addView(datePicker1)
        wheelRow.addView(dateSeparator1)
        wheelRow.addView(datePicker2)
        wheelRow.addView(dateSeparator2)
        wheelRow.addView(datePicker3)

        titleView.setTextColor(mDatePanel.highlightColor)
        // Unit 0 in setTextSize is COMPLEX_UNIT_PX, which matches the pixel size read from
        // resources.
        titleView.setTextSize(0, activity.resources.getDimensionPixelSize(R.dimen.__picker_header_text_size).toFloat())
        // PanelClickListener ids 0, 1 and 2 separate the title, previous and next clicks within
        // one listener class.
        titleView.setOnClickListener(PanelClickListener(mDatePanel, 0))

        prevButton.setTextColor(mDatePanel.mTextColor)
        prevButton.setTextSize(0, activity.resources.getDimensionPixelSize(R.dimen.__picker_header_text_size).toFloat())
        // The arrows swap in right-to-left layouts, so the previous button always points to the
        // start side. LTR text direction keeps bidi handling from mirroring the glyphs again.
        prevButton.text = if (isLtr) "<" else ">"
        mDatePanel.applyTodayBackground(prevButton)
        prevButton.textDirection = View.TEXT_DIRECTION_LTR
        prevButton.setOnClickListener(PanelClickListener(mDatePanel, 1))

        nextButton.setTextColor(mDatePanel.mTextColor)
        nextButton.setTextSize(0, activity.resources.getDimensionPixelSize(R.dimen.__picker_header_text_size).toFloat())
        nextButton.text = if (!isLtr) "<" else ">"
        mDatePanel.applyTodayBackground(nextButton)
        nextButton.textDirection = View.TEXT_DIRECTION_LTR
        nextButton.setOnClickListener(PanelClickListener(mDatePanel, 2))

        // 星期幾
        for (c in 0 until 7) {
            val param = LinearLayoutCompat.LayoutParams(0, -1, 1.0f)
            // Weekdays are numbered 1 for Sunday to 7 for Saturday, as the colour choice shows,
            // and rotated to start at firstDayOfWeek. With firstDayOfWeek 2 the columns run 2 to 7
            // and then 1, so Saturday is column 5 and Sunday column 6.
            val weekDay = (mDatePanel.firstDayOfWeek - 1 + c) % 7 + 1
            val color = if (weekDay != 1) {
                if (weekDay != 7) mDatePanel.highlightColor else mDatePanel.saturdayColor
            } else {
                mDatePanel.sundayColor
            }
            val label = DatePickerPanel.createLabel(mDatePanel.context, param, color)
            weekdayRow.addView(label)
            val week = (mDatePanel.firstDayOfWeek - 1 + c) % 7 + 1
            // weekdayNames is indexed with values from 1 to 7, so it needs at least eight slots.
            label.text = mDatePanel.weekdayNames[week]
            label.setBackgroundColor(0)
        }
        // The date wheel separators stay empty and zero-wide, so the wheels sit side by side.
        dateSeparator1.text = ""
        dateSeparator2.text = ""
        pager.adapter = MonthPagerAdapter(0, activity, mDatePanel)
        // The pager opens at page 100. MonthPagerAdapter(0) supplies the pages, and
        // PageChangeHandler(0) is told of page changes.
        pager.currentItem = 100
        pager.addOnPageChangeListener(PageChangeHandler(mDatePanel, 0))
    }

    // 時間區塊
    val timeMode = mDatePanel.pickerMode
    // The time block runs for mode 0 and mode 2.
    if (timeMode == 0 || timeMode == 2) {
        val firstPicker = mDatePanel.timePicker1
        firstPicker.layoutParams = LinearLayoutCompat.LayoutParams(0, -1, 1.0f)
        firstPicker.setPaddingRelative(0, 0, 0, 0)
        firstPicker.setGravity(17)
        val secondPicker = mDatePanel.timePicker2
        secondPicker.layoutParams = LinearLayoutCompat.LayoutParams(0, -1, 1.0f)
        secondPicker.setPaddingRelative(0, 0, 0, 0)
        secondPicker.setGravity(17)
        val thirdPicker = mDatePanel.timePicker3
        thirdPicker.layoutParams = LinearLayoutCompat.LayoutParams(0, -1, 1.0f)
        thirdPicker.setPaddingRelative(0, 0, 0, 0)
        thirdPicker.setGravity(17)
        val separator1 = mDatePanel.timeSeparatorView1
        separator1.layoutParams = LinearLayoutCompat.LayoutParams(sidePadding, -1)
        separator1.setGravity(17)
        val separator2 = mDatePanel.timeSeparatorView2
        separator2.layoutParams = LinearLayoutCompat.LayoutParams(sidePadding, -1)
        separator2.setGravity(17)
        // The 24-hour layout needs only hour and minute pickers with one separator. The AM/PM
        // layouts add a second separator and the third picker.
        if (mDatePanel.layoutOrder == 2) {
            timeContainer.addView(firstPicker)
            timeContainer.addView(separator1)
            timeContainer.addView(secondPicker)
        } else {
            timeContainer.addView(firstPicker)
            timeContainer.addView(separator1)
            timeContainer.addView(secondPicker)
            timeContainer.addView(separator2)
            timeContainer.addView(thirdPicker)
        }

        // Picker labels use the same time locale as the pattern, falling back to the default
        // locale.
        val pickerLocale = SharedHelpers.getLocale(activity, 0) ?: Locale.getDefault()
        // The three arrays feed timePicker1, 2 and 3 in that order, whatever their names say. An
        // array left empty leaves its picker unset.
        var mLabelEntries: Array<String> = arrayOf()
        var mSearchEntries: Array<String> = arrayOf()
        var mValueEntries: Array<String> = arrayOf()
        // secondMode 1 is raised to 2, so hour labels always use the mode-2 format from here on.
        if (mDatePanel.secondMode == 1) {
            mDatePanel.secondMode = 2
        }
        val firstImeAction: Int
        val secondImeAction: Int
        val thirdImeAction: Int
        val firstFocusable: Boolean
        val secondFocusable: Boolean
        val thirdFocusable: Boolean
        when (mDatePanel.layoutOrder) {
            0 -> { // AM/PM after the time
                // Left to right puts hours (12 slots) first and minutes (60) second; right to left
                // swaps them. AM/PM always sits third.
                val firstCount = if (isLtr) 12 else 60
                mLabelEntries = Array(firstCount) { "" }
                val secondCount = if (isLtr) 60 else 12
                mSearchEntries = Array(secondCount) { "" }
                mValueEntries = Array(2) { "" }
                // The first field in visual order gets NEXT and the last gets DONE. In
                // right-to-left order the second field gets PREVIOUS instead.
                firstImeAction = if (isLtr) EditorInfo.IME_ACTION_NEXT else EditorInfo.IME_ACTION_DONE
                secondImeAction = if (isLtr) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_PREVIOUS
                for (i in 0 until firstCount) {
                    mLabelEntries[i] = if (isLtr) {
                        // Slot 0 shows 12 for h patterns and 0 for K patterns, so an h picker
                        // reads 12, 1, …, 11.
                        val hour = if (i == 0) (if (mDatePanel.usesKHour) 0 else 12) else i
                        String.format(pickerLocale, StringFormatter.surround(mDatePanel.secondMode, "%0", "d"), hour)
                    } else {
                        String.format(pickerLocale, StringFormatter.surround(mDatePanel.thirdMode, "%0", "d"), i)
                    }
                }
                for (i in 0 until secondCount) {
                    mSearchEntries[i] = if (isLtr) {
                        String.format(pickerLocale, StringFormatter.surround(mDatePanel.thirdMode, "%0", "d"), i)
                    } else {
                        val hour = if (i == 0) (if (mDatePanel.usesKHour) 0 else 12) else i
                        String.format(pickerLocale, StringFormatter.surround(mDatePanel.secondMode, "%0", "d"), hour)
                    }
                }
                for (i in 0 until 2) mValueEntries[i] = if (i == 0) mDatePanel.amLabel else mDatePanel.pmLabel
                // TimeValueListener ids 2 to 9 tell the one listener class which layout and which
                // picker changed. Each layout uses its own ids, so they must stay distinct.
                firstPicker.setOnValueChangedListener(TimeValueListener(mDatePanel, 2))
                secondPicker.setOnValueChangedListener(TimeValueListener(mDatePanel, 3))
                thirdPicker.setOnValueChangedListener(TimeValueListener(mDatePanel, 4))
                // The AM/PM picker is not focusable, so its text cannot be typed into. Hours and
                // minutes stay editable.
                thirdImeAction = EditorInfo.IME_ACTION_DONE
                firstFocusable = true
                secondFocusable = true
                thirdFocusable = false
            }
            1 -> { // AM/PM before the time
                mLabelEntries = Array(2) { "" }
                // Here AM/PM comes first and its field is not focusable. Hours then minutes follow
                // left to right, and right to left swaps them.
                val secondCount = if (isLtr) 12 else 60
                mSearchEntries = Array(secondCount) { "" }
                val thirdCount = if (isLtr) 60 else 12
                mValueEntries = Array(thirdCount) { "" }
                secondImeAction = if (isLtr) EditorInfo.IME_ACTION_NEXT else EditorInfo.IME_ACTION_DONE
                thirdImeAction = if (isLtr) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_PREVIOUS
                for (i in 0 until 2) mLabelEntries[i] = if (i == 0) mDatePanel.amLabel else mDatePanel.pmLabel
                for (i in 0 until secondCount) {
                    mSearchEntries[i] = if (isLtr) {
                        val hour = if (i == 0) (if (mDatePanel.usesKHour) 0 else 12) else i
                        String.format(pickerLocale, StringFormatter.surround(mDatePanel.secondMode, "%0", "d"), hour)
                    } else {
                        String.format(pickerLocale, StringFormatter.surround(mDatePanel.thirdMode, "%0", "d"), i)
                    }
                }
                for (i in 0 until thirdCount) {
                    mValueEntries[i] = if (isLtr) {
                        String.format(pickerLocale, StringFormatter.surround(mDatePanel.thirdMode, "%0", "d"), i)
                    } else {
                        val hour = if (i == 0) (if (mDatePanel.usesKHour) 0 else 12) else i
                        String.format(pickerLocale, StringFormatter.surround(mDatePanel.secondMode, "%0", "d"), hour)
                    }
                }
                firstPicker.setOnValueChangedListener(TimeValueListener(mDatePanel, 5))
                secondPicker.setOnValueChangedListener(TimeValueListener(mDatePanel, 6))
                thirdPicker.setOnValueChangedListener(TimeValueListener(mDatePanel, 7))
                firstImeAction = EditorInfo.IME_ACTION_DONE
                firstFocusable = false
                secondFocusable = true
                thirdFocusable = true
            }
            2 -> { // 24 hours
                val firstCount = if (isLtr) 24 else 60
                mLabelEntries = Array(firstCount) { "" }
                val secondCount = if (isLtr) 60 else 24
                mSearchEntries = Array(secondCount) { "" }
                // The 24-hour layout has no third picker, so its array stays empty and thirdPicker
                // is left unconfigured.
                mValueEntries = arrayOf()
                firstImeAction = if (isLtr) EditorInfo.IME_ACTION_NEXT else EditorInfo.IME_ACTION_DONE
                secondImeAction = if (isLtr) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_PREVIOUS
                for (i in 0 until firstCount) {
                    // k patterns count hours from 1 to 24, so slot 0 shows 24 instead of 0. The
                    // right-to-left hour picker applies the same rule in the next loop.
                    val value = if (i == 0) (if (isLtr && mDatePanel.usesKHour) 24 else 0) else i
                    mLabelEntries[i] = String.format(pickerLocale,
                        StringFormatter.surround(if (isLtr) mDatePanel.secondMode else mDatePanel.thirdMode, "%0", "d"), value)
                }
                for (i in 0 until secondCount) {
                    val value = if (i == 0) (if (!isLtr && mDatePanel.usesKHour) 24 else 0) else i
                    mSearchEntries[i] = String.format(pickerLocale,
                        StringFormatter.surround(if (isLtr) mDatePanel.thirdMode else mDatePanel.secondMode, "%0", "d"), value)
                }
                firstPicker.setOnValueChangedListener(TimeValueListener(mDatePanel, 8))
                secondPicker.setOnValueChangedListener(TimeValueListener(mDatePanel, 9))
                thirdImeAction = EditorInfo.IME_ACTION_DONE
                firstFocusable = true
                secondFocusable = true
                thirdFocusable = false
            }
            else -> {
                // Any other layoutOrder leaves all three arrays empty, so no picker gets values.
                firstImeAction = EditorInfo.IME_ACTION_DONE
                secondImeAction = EditorInfo.IME_ACTION_DONE
                thirdImeAction = EditorInfo.IME_ACTION_DONE
                firstFocusable = false
                secondFocusable = false
                thirdFocusable = false
            }
        }
        // t1
        if (mLabelEntries.isNotEmpty()) {
            // displayedValues is cleared before the range changes, so a shorter array from an
            // earlier setup cannot be indexed past its end when a larger range is applied. The new
            // labels go in last.
            firstPicker.displayedValues = null
            firstPicker.minValue = 0
            firstPicker.maxValue = mLabelEntries.size - 1
            firstPicker.displayedValues = mLabelEntries // 將資料顯示到 NumberPicker
            // The object that configurePicker returns is kept on the panel so its IME action can
            // be set. The call at the end replaces these stored fields.
            mDatePanel.firstInput = mDatePanel.configurePicker(firstPicker)
            firstPicker.descendantFocusability =
                if (firstFocusable) ViewGroup.FOCUS_AFTER_DESCENDANTS else ViewGroup.FOCUS_BLOCK_DESCENDANTS
            mDatePanel.firstInput?.imeOptions = firstImeAction
        }
        // t2
        if (mSearchEntries.isNotEmpty()) {
            secondPicker.displayedValues = null
            secondPicker.minValue = 0
            secondPicker.maxValue = mSearchEntries.size - 1
            secondPicker.displayedValues = mSearchEntries // 將資料顯示到 NumberPicker
            mDatePanel.secondInput = mDatePanel.configurePicker(secondPicker)
            secondPicker.descendantFocusability =
                if (secondFocusable) ViewGroup.FOCUS_AFTER_DESCENDANTS else ViewGroup.FOCUS_BLOCK_DESCENDANTS
            mDatePanel.secondInput?.imeOptions = secondImeAction
        }
        // t3
        if (mValueEntries.isNotEmpty()) {
            thirdPicker.displayedValues = null
            thirdPicker.minValue = 0
            thirdPicker.maxValue = mValueEntries.size - 1
            thirdPicker.displayedValues = mValueEntries // 將資料顯示到 NumberPicker
            mDatePanel.thirdInput = mDatePanel.configurePicker(thirdPicker)
            thirdPicker.descendantFocusability =
                if (thirdFocusable) ViewGroup.FOCUS_AFTER_DESCENDANTS else ViewGroup.FOCUS_BLOCK_DESCENDANTS
            mDatePanel.thirdInput?.imeOptions = thirdImeAction
        }

        // The colon goes between hour and minute. With AM/PM first it falls between pickers 2 and
        // 3, otherwise between pickers 1 and 2; the other separator is blank.
        mDatePanel.styleLabel(separator1)
        mDatePanel.styleLabel(separator2)
        val order = mDatePanel.layoutOrder
        if (order != 0 && order != 2) {
            separator2.text = mDatePanel.timeSeparator
            separator1.text = ""
        } else {
            separator1.text = mDatePanel.timeSeparator
            separator2.text = ""
        }
    }

    mDatePanel.mSelectedColor = mDatePanel.mSelectedColor
    mDatePanel.panelRoot.setBackgroundColor(mDatePanel.mSelectedColor)
    mDatePanel.mNormalColor = mDatePanel.mNormalColor
    mDatePanel.dividerView.setBackgroundColor(mDatePanel.mNormalColor)
    val mDialogBuilder: AlertDialogFragment = mDatePanel.getOrCreateDialog()
    // The finished root becomes the dialog's custom view. Cancel maps to PanelDialogListener id 0
    // and OK to id 1.
    mDialogBuilder.setCustomView(panelRoot)
    mDialogBuilder.setNeutralButtonRes(android.R.string.cancel, PanelDialogListener(mDatePanel, 0))
    mDialogBuilder.setPositiveButtonRes(android.R.string.ok, PanelDialogListener(mDatePanel, 1))

    // 設定主色(標題)
    val mainColor = ThemeColors.getMainColor(themeID)
    mDatePanel.getOrCreateDialog().setTitleBackgroundColor(mainColor)
    // 設定文字顏色
    val titleTextColor = ThemeColors.getWhiteColor(themeID)
    mDatePanel.getOrCreateDialog().setTitleTextColor(titleTextColor)
    // 設定底色
    mDatePanel.mSelectedColor = ThemeColors.getPrimaryColor(themeID)
    mDatePanel.panelRoot.setBackgroundColor(mDatePanel.mSelectedColor)
    mDatePanel.mNormalColor = ThemeColors.getSecondaryColor(themeID)
    mDatePanel.dividerView.setBackgroundColor(mDatePanel.mNormalColor)
    val disabledColor = ThemeColors.getMainColor(themeID)
    val TC1 = ThemeColors.getTextColorForTheme(themeID, true)
    val TC2 = ThemeColors.getTextColorForTheme(themeID, false)
    // The Sunday and Saturday colours are fixed ARGB constants that do not depend on the theme.
    val sundayColor = 0xFFE51C23.toInt()
    val saturdayColor = 0xFF0082BE.toInt()
    mDatePanel.mWeekendHighlightColor = disabledColor
    mDatePanel.styleLabel(mDatePanel.timeSeparatorView1)
    mDatePanel.styleLabel(mDatePanel.timeSeparatorView2)
    // configurePicker runs over all six pickers, including any that are not attached in the
    // current mode. Its results replace the input fields stored during the time setup.
    mDatePanel.dateInput1 = mDatePanel.configurePicker(mDatePanel.datePicker1)
    mDatePanel.dateInput2 = mDatePanel.configurePicker(mDatePanel.datePicker2)
    mDatePanel.dateInput3 = mDatePanel.configurePicker(mDatePanel.datePicker3)
    mDatePanel.firstInput = mDatePanel.configurePicker(mDatePanel.timePicker1)
    mDatePanel.secondInput = mDatePanel.configurePicker(mDatePanel.timePicker2)
    mDatePanel.thirdInput = mDatePanel.configurePicker(mDatePanel.timePicker3)
    // 字體顏色(標題)
    mDatePanel.highlightColor = TC1
    mDatePanel.titleView.setTextColor(TC1)
    // 字體顏色(箭頭)
    mDatePanel.mTextColor = TC2
    mDatePanel.prevButton.setTextColor(TC2)
    mDatePanel.nextButton.setTextColor(mDatePanel.mTextColor)
    mDatePanel.sundayColor = sundayColor
    mDatePanel.saturdayColor = saturdayColor
    // Weekday labels take the theme's weekday, Saturday and Sunday colours
    for (c in 0 until mDatePanel.weekdayRow.childCount) {
        // Uses the same rotation as when the labels were built. In time-only mode the weekday row
        // has no children, so nothing changes.
        val weekDay = (mDatePanel.firstDayOfWeek - 1 + c) % 7 + 1
        val color = if (weekDay != 1) {
            if (weekDay != 7) mDatePanel.highlightColor else mDatePanel.saturdayColor
        } else {
            mDatePanel.sundayColor
        }
        (mDatePanel.weekdayRow.getChildAt(c) as? TextView)?.setTextColor(color)
    }
    // 按鈕
    val bottomBarColor = ThemeColors.getDisabledColor(themeID)
    // The button bar and the critical and positive button styles come from the theme; this dialog
    // gets no urgent style.
    mDatePanel.getOrCreateDialog().setButtonBarColor(bottomBarColor)
    val criticalDrawable = ThemeColors.getPrimaryStateDrawable(activity, themeID)
    val criticalTextColor = ThemeColors.getTextColorForTheme(themeID, true)
    mDatePanel.getOrCreateDialog().setCriticalButtonStyle(criticalDrawable, criticalTextColor)
    val positiveDrawable = ThemeColors.getPrimaryStateDrawable(activity, themeID)
    val positiveTextColor = ThemeColors.getTextColorForTheme(themeID, true)
    mDatePanel.getOrCreateDialog().setPositiveOptionStyle(positiveDrawable, positiveTextColor)
    return mDatePanel
}

/**
 * Formats a plain or "S"-prefixed scientific number string with grouping separators.
 */
fun formatNumberPart(
    num: String, defaultFormatter: NumberFormat, decimalPointSign: Char, keepMarkup: Boolean
): String {
    // sign starts as "-" and is cleared in every case except a negative zero integer part.
    var sign = "-"
    var result = ""
    // An empty num returns an empty string.
    if (num.isNotEmpty()) {
        // An "S" value such as "S1.5E3" is split on 'E' into mantissa and exponent. With
        // keepMarkup it becomes "{pow_1.5_3}" for formatScientific; otherwise the result stays
        // empty.
        if (num.startsWith("S")) {
            val parts: Array<String> = CalculatorUtils.splitToArray(num.substring(1, num.length), 'E', 2, false)
            if (keepMarkup && parts[0].isNotEmpty() && parts[1].isNotEmpty()) {
                result = StringFormatter.concatFive("{pow_", parts[0], "_", parts[1], "}")
            }
        } else {
            try {
                // A plain number is split at its first '.'. The integer part is grouped by
                // defaultFormatter as a BigInteger, so no digits are lost however long it is, and
                // the fraction is copied as typed.
                val parts: Array<String> = CalculatorUtils.splitToArray(num, '.', 2, false)
                val isNegative: Boolean = parts[0].startsWith("-")
                val bgTemp = BigInteger(parts[0])
                val integerPart = defaultFormatter.format(bgTemp)
                val afterDecimalPoint = parts[1]
                // BigInteger drops the sign of "-0", so keep it by hand
                if (!isNegative || bgTemp.toLong() != 0L) {
                    // "-0.5" keeps its sign and becomes "-0", the separator, then "5". "-3.2"
                    // clears it here, because the formatter already writes "-3".
                    sign = ""
                }
                if (afterDecimalPoint == "") {
                    // A trailing dot with no fraction keeps the separator, so "12." shows as "12"
                    // followed by decimalPointSign.
                    if (num.endsWith(".")) {
                        result = decimalPointSign.toString()
                    }
                } else {
                    result = decimalPointSign.toString() + afterDecimalPoint
                }
                result = sign + integerPart + result
            } catch (e: Exception) {
                // Any parse failure, such as a non-digit integer part, returns a fixed marker
                // string instead of throwing.
                result = "bGBr"
            }
        }
    }
    return result
}

/**
 * Groups characters into space-separated pairs and pads an odd length with a leading zero. "1234"
 * gives "12 34", "123" gives "01 23", "0" stays "0" and "" stays "".
 */
fun spaceDigits(result: String): String {
    val lengths = result.length
    var result2 = ""
    for (i in 0 until lengths) {
        // For even lengths a pair opens at each even index and closes, with a space, at each odd
        // one.
        if (lengths % 2 == 0) {
            result2 = if (i % 2 == 0) "$result2${result[i]}" else result2 + result[i].toString() + " "
        } else {
            // For odd lengths the leading "0" is added once, at the first step, except for "0"
            // itself. That shift makes the space follow each even index instead.
            if (result2.isEmpty() && result != "0") result2 = "0"
            result2 = if (i % 2 == 0) result2 + result[i].toString() + " " else "$result2${result[i]}"
        }
    }
    // trim drops the space left after the last pair.
    return result2.trim()
}

/**
 * Styles the same way as createPickerDialog, except that no item text colour is set.
 */
fun createBasicDialog(activity: Context): AlertDialogFragment {
    val themeIDStr: String = try {
        val app = activity.applicationContext
        if (app != null) CalculatorUtils.getPrefString(PrefStore.load(app), "dlc_theme", "") else ""
    } catch (e: Exception) { "" }
    val themeID = try { themeIDStr.toInt() } catch (e: Exception) { 0 }

    val mDialogBuilder: AlertDialogFragment = AlertDialogFragment().apply {
        context = activity
        setTitleBackgroundColor(ThemeColors.getMainColor(themeID))
        setTitleTextColor(ThemeColors.getWhiteColor(themeID))
        setContentBackgroundColor(ThemeColors.getTextColorForState(themeID, false))
        itemRippleColor = ThemeColors.getRippleColor(themeID)
        itemPressedColor = 0
        adapter?.notifyDataSetChanged()
        adapter2?.notifyDataSetChanged()
        itemRadioFillColor = ThemeColors.getTextColorForTheme(themeID, true)
        adapter?.notifyDataSetChanged()
        adapter2?.notifyDataSetChanged()
        setDividerColor(ThemeColors.getBaseColor(themeID))
        setButtonBarColor(ThemeColors.getDisabledColor(themeID))

        setCriticalButtonStyle(ThemeColors.getPrimaryStateDrawable(activity, themeID), ThemeColors.getTextColorForTheme(themeID, true))
        setUrgentOptionStyle(ThemeColors.getPrimaryStateDrawable(activity, themeID), ThemeColors.getTextColorForTheme(themeID, true))
        setPositiveOptionStyle(ThemeColors.getPrimaryStateDrawable(activity, themeID), ThemeColors.getTextColorForTheme(themeID, true))
    }
    return mDialogBuilder
}

/**
 * Parses content as base 16: "ff" and "FF" give 255, and "-1a" gives -26. Empty text, non-hex
 * characters, or a value outside the Long range give 0.
 */
fun parseHexLong(content: String): Long {
    var value = 0L
    try {
        value = content.toLong(16)
    } catch (e: Exception) {}
    return value
}

/**
 * Returns a DecimalValue made of count nines, such as 999 for 3.
 */
fun createNinesValue(count: Int): DecimalValue {
    val rawValue = StringBuilder()
    repeat(count) { rawValue.append("9") }
    val value = DecimalValue(rawValue.toString())
    return value
}

/**
 * Styles a message dialog: it sets a message colour but no list item colours.
 */
fun createColorDialog(activity: Context): AlertDialogFragment {
    val themeIDStr: String = try {
        val app = activity.applicationContext
        if (app != null) CalculatorUtils.getPrefString(PrefStore.load(app), "dlc_theme", "") else ""
    } catch (e: Exception) { "" }
    val themeID = try { themeIDStr.toInt() } catch (e: Exception) { 0 }

    val mDialogBuilder = AlertDialogFragment()
    mDialogBuilder.context = activity
    mDialogBuilder.setTitleBackgroundColor(ThemeColors.getMainColor(themeID))
    mDialogBuilder.setTitleTextColor(ThemeColors.getWhiteColor(themeID))
    mDialogBuilder.currentMessageColor = ThemeColors.getTextColorForTheme(themeID, true)
    // The message view is recoloured right away only when it exists, has text and no custom view
    // replaces it. Otherwise only currentMessageColor is stored.
    if (mDialogBuilder.customView == null && mDialogBuilder.messageView != null && mDialogBuilder.message.length > 0) {
        mDialogBuilder.messageView?.setTextColor(mDialogBuilder.currentMessageColor)
    }
    mDialogBuilder.setContentBackgroundColor(ThemeColors.getTextColorForState(themeID, false))
    mDialogBuilder.setButtonBarColor(ThemeColors.getDisabledColor(themeID))
    mDialogBuilder.setCriticalButtonStyle(ThemeColors.getPrimaryStateDrawable(activity, themeID), ThemeColors.getTextColorForTheme(themeID, true))
    mDialogBuilder.setUrgentOptionStyle(ThemeColors.getPrimaryStateDrawable(activity, themeID), ThemeColors.getTextColorForTheme(themeID, true))
    mDialogBuilder.setPositiveOptionStyle(ThemeColors.getPrimaryStateDrawable(activity, themeID), ThemeColors.getTextColorForTheme(themeID, true))
    return mDialogBuilder
}

/**
 * Chooses between plain and scientific form. A scientific result carries an "S" prefix that
 * formatNumberPart recognises.
 */
fun formatScientificOrPlain(result2: DecimalValue, formatter: DecimalFormat?, sciFormatter: DecimalFormat?): String {
    val result3: String
    val abs: DecimalValue = result2.abs()
    // && binds tighter than ||. A non-zero value whose size is below 1E-10, or any value whose
    // size is 1E18 or more, goes to scientific form; zero never takes this branch.
    if (result2.compareTo(DecimalValue.ZERO) != 0 && abs.compareTo(smallThreshold) < 0 || abs.compareTo(hugeThreshold) >= 0) {
        result3 = "S" + DecimalValue.formatDecimal(result2, sciFormatter)
    } else {
        var temp = DecimalValue.formatDecimal(result2, formatter)
        // When plain formatting turns a value into "0", for example 0.0001 with a two-decimal
        // formatter, the scientific form is used instead unless it also reads "0E0". A null
        // sciFormatter keeps the "0".
        if (temp == "0" && sciFormatter != null) {
            val scientific = DecimalValue.formatDecimal(result2, sciFormatter)
            if (scientific != "0E0") {
                temp = "S$scientific"
            }
        }
        result3 = temp
    }
    return result3
}

/**
 * Builds an ExpandableListBuilder from six theme colours; the main colour fills both the first and
 * the fourth slot.
 */
fun createPickerConfig(activity: Context): ExpandableListBuilder {
    val themeIDStr: String = try {
        val app = activity.applicationContext
        if (app != null) CalculatorUtils.getPrefString(PrefStore.load(app), "dlc_theme", "") else ""
    } catch (e: Exception) { "" }
    val themeID = try { themeIDStr.toInt() } catch (e: Exception) { 0 }

    return ExpandableListBuilder(
        activity,
        ThemeColors.getMainColor(themeID),
        ThemeColors.getWhiteColor(themeID),
        ThemeColors.getTextColorForTheme(themeID, true),
        ThemeColors.getMainColor(themeID),
        ThemeColors.getDisabledColor(themeID),
        ThemeColors.getTextColorForState(themeID, false)
    )
}

/**
 * Differs from createColorDialog in calling getTextColorForState with true for the content
 * background, and in setting no message colour.
 */
fun createDialogBuilder(activity: Context): AlertDialogFragment {
    val themeIDStr: String = try {
        val app = activity.applicationContext
        if (app != null) CalculatorUtils.getPrefString(PrefStore.load(app), "dlc_theme", "") else ""
    } catch (e: Exception) { "" }
    val themeID = try { themeIDStr.toInt() } catch (e: Exception) { 0 }

    val mDialogBuilder = AlertDialogFragment()
    mDialogBuilder.context = activity
    mDialogBuilder.setTitleBackgroundColor(ThemeColors.getMainColor(themeID))
    mDialogBuilder.setTitleTextColor(ThemeColors.getWhiteColor(themeID))
    mDialogBuilder.setContentBackgroundColor(ThemeColors.getTextColorForState(themeID, true))
    mDialogBuilder.setButtonBarColor(ThemeColors.getDisabledColor(themeID))

    mDialogBuilder.setCriticalButtonStyle(ThemeColors.getPrimaryStateDrawable(activity, themeID), ThemeColors.getTextColorForTheme(themeID, true))
    mDialogBuilder.setUrgentOptionStyle(ThemeColors.getPrimaryStateDrawable(activity, themeID), ThemeColors.getTextColorForTheme(themeID, true))
    mDialogBuilder.setPositiveOptionStyle(ThemeColors.getPrimaryStateDrawable(activity, themeID), ThemeColors.getTextColorForTheme(themeID, true))
    return mDialogBuilder
}

/**
 * The "fbconfig_and_ad_full_action" preference holds groups separated by '|', each written as
 * name(key=value,...), for example "calc(threshold=5)".
 */
fun shouldShowAd(context: Context, adName: String, actionCount: Int): Boolean {
    val premium = BillingState.isPremium
    var rawDisplay = false
    // Premium users never get an ad from this check.
    if (premium) return false
    val preferences = PrefStore.load(context.applicationContext)
    val data: String = if (preferences != null) {
        try {
            preferences.getString("fbconfig_and_ad_full_action", "") ?: ""
        } catch (e: Exception) { "" }
    } else ""
    val trimmed = data.trim()
    val data2 = CalculatorUtils.splitToList(true, if (trimmed.length == 0) "" else trimmed, '|')
    for (group in data2) {
        val group2 = CalculatorUtils.splitToArray(group as String, '(', 2, true)
        if (adName != group2[0]) continue // 當次廣告行
        // The options are comma-separated key=value pairs; the closing ')' is removed. Only
        // "threshold" is read, and a value that is not a number gives 0.
        val options = CalculatorUtils.splitToList(true, group2[1].replace(")", ""), ',')
        var threshold = 0
        for (opt in options) {
            val optInfo = CalculatorUtils.splitToArray(opt as String, '=', 2, true)
            val key = optInfo[0]
            val value = optInfo[1]
            if (key == "threshold") threshold = CalculatorUtils.parseIntOrDefault(value, 0)
        }
        // With "calc(threshold=5)" and adName "calc", an ad is due only at action 5 or at action
        // 1000, while threshold 0 or a missing threshold makes every call due. Only the first
        // group with the name counts, and no matching group gives false.
        if (threshold == 0 || actionCount == threshold || actionCount == 1000) rawDisplay = true
        break
    }
    return rawDisplay
}

/**
 * True when every character is a digit, '-' or '.'. Neither order nor count is checked, so
 * "1-2.3." passes, and an empty string gives true.
 */
fun isNumeric(value: String): Boolean {
    for (element in value) {
        if (element !in '0'..'9' && element != '-' && element != '.') {
            return false
        }
    }
    return true
}

/**
 * When the integer part is 0, at least minDecimalPlaces digits must follow the first non-zero
 * fractional digit, counting that digit. "0.00123" has 3, so it passes for 3 and fails for 4. Any
 * non-zero integer part passes.
 */
fun hasMinDecimalDigits(minDecimalPlaces: Int, value: String): Boolean {
    val rawValue = CalculatorUtils.splitToArray(value, '.', 2, false)
    if (CalculatorUtils.toLongOrZero(rawValue[0]) == 0L) {
        var count = 0
        var activated = false
        for (element in rawValue[1]) {
            // After the first non-zero digit starts the count, every later character counts, zeros
            // included: "0.0102" counts 3.
            if ((element != '0' && element >= '1' && element <= '9') || activated) {
                count++
                activated = true
            }
        }
        if (count < minDecimalPlaces) return false
    }
    return true
}

/**
 * Adds or clears FLAG_KEEP_SCREEN_ON on the activity's window. A null activity or window does
 * nothing.
 */
fun setKeepScreenOn(activity: AppCompatActivity?, boolean: Boolean) {
    if (boolean) activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    else activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

fun addBottomPadding(context: Context?, listView: ListView?, measuredContentHeight: Int) {
    // Adds measuredContentHeight + 66, converted by SharedHelpers.dimensionToPx with unit code 1,
    // or multiplied by 3 when there is no context. A height of 34 gives 100, which is 300 px
    // without a context.
    val value = (measuredContentHeight + 66).toFloat()
    val newDimen = (if (context == null) value * 3.0f else SharedHelpers.dimensionToPx(context, 1, value)).toInt()
    // The amount is added to the current bottom padding, so each call makes it larger.
    listView?.setPaddingRelative(listView.paddingStart,
        listView.paddingTop,
        listView.paddingEnd,
        listView.paddingBottom + newDimen
    )
}

/**
 * When activity is null or shouldShowAd says no, proceedAction runs at once. Otherwise
 * proceedAction is tied to the loading dialog's dismissal and to the manager's dismissCallback,
 * which showInterstitialAd invokes.
 */
fun showFullScreenAd(activity: Context?, flowTag: String, actionCount: Int, proceedAction: (() -> Any?)?) {
    if (activity != null && shouldShowAd(activity, flowTag, actionCount)) {
        // 顯示載入畫面
        val pd = LoadingDialog(activity, null, activity.getString(R.string.msg_loading_ad), 6)
        // The loading dialog's dismiss listener runs proceedAction through InvokeListener id 3.
        pd.getBuilder().dismissListener = InvokeListener(proceedAction, 3)
        val dismissCallback = CallbackHolder(proceedAction, 2)
        val manager = InterstitialAdManager.instance
        val ids = AdConfig.ENCODED_IDS
        // If an ad is already loaded, the loading dialog is shown and AdFlowAction(3) continues
        // the flow 700 ms later on the main thread. pendingRequest is cleared because nothing
        // waits on a load.
        if (manager.isAdReady(AdConfig.decodeId(2, ids))) {
            manager.dismissCallback = dismissCallback
            manager.pendingRequest = null
            pd.show(activity)
            val showAction = AdFlowAction(3, pd, activity, flowTag, false)
            Handler(Looper.getMainLooper()).postDelayed(RunnableWrapper(showAction, 1), 700L)
        } else {
            // If no ad is loaded yet, a PendingAdRequest keeps the dialog, context, tag and
            // proceedAction, so a later load or the skip path can finish the flow.
            val pending = PendingAdRequest(pd, activity, flowTag, proceedAction, 10)
            manager.dismissCallback = dismissCallback
            manager.pendingRequest = pending
            val adUnitId = AdConfig.decodeId(2, ids)
            // The interval in seconds comes from the "fbconfig_and_ad_full_fcmin" preference,
            // floored at 3. Empty or non-numeric text gives 0 and so 3, while "60" gives 60.
            val intervalKey = "fbconfig_" + "and_ad_full_fcmin"
            val preferences = PrefStore.load(activity.applicationContext)
            var lastShownMs = ""
            val stored: String = if (preferences != null) {
                try {
                    preferences.getString(intervalKey, "") ?: ""
                } catch (e: Exception) { "" }
            } else ""
            val intervalText = stored.trim()
            var interval = 0L
            try {
                interval = intervalText.toLong()
            } catch (e: Exception) {}
            manager.minInterval = maxOf(3L, interval)
            // showInterstitialAd stores the last show time in milliseconds under this key, and it
            // is read back just below.
            manager.cooldownKey = "IGML_" + "and_ad_full_fcmin"
            val adUnitKey = manager.cooldownKey
            val cappingSeconds = manager.minInterval
            try {
                val app = activity.applicationContext
                if (app != null) lastShownMs = CalculatorUtils.getPrefString(PrefStore.load(app), adUnitKey, "")
            } catch (e: Exception) {}
            // Inside the interval the ad is skipped, and the pending request's onFinished runs to
            // continue the user's action.
            if (!CalculatorUtils.isIntervalElapsed(CalculatorUtils.toLongOrZero(lastShownMs), cappingSeconds)) {
                // 距上一次廣告顯示未達間隔秒數，廣告略過
                val pr = manager.pendingRequest
                if (pr != null) (pr.onFinished as Function0<*>?)?.invoke()
            } else {
                val premium = BillingState.isPremium
                if (premium) {
                    val pr = manager.pendingRequest
                    if (pr != null) (pr.onFinished as Function0<*>?)?.invoke()
                } else if (manager.isAdReady(adUnitId)) {
                    val pr = manager.pendingRequest
                    if (pr != null) {
                        manager.interstitialAd?.responseInfo?.loadedAdapterResponseInfo
                        (pr.dialog as LoadingDialog).dismiss()
                        // 進入廣告流程
                        showInterstitialAd(pr.context as Context, "user_ad_interstitial_" + (pr.eventTag as String))
                    }
                } else if (manager.isLoading) {
                    // If a load is already running, the loading dialog is only shown and the flow
                    // waits.
                    val pr = manager.pendingRequest
                    if (pr != null) {
                        // 繼續載入中狀態
                        (pr.dialog as LoadingDialog).show(pr.context as Context)
                    }
                } else {
                    // Otherwise the dialog is shown, and AdManager.runWhenReady starts a
                    // NativeAdLoader for the ad unit.
                    val pr = manager.pendingRequest
                    if (pr != null) {
                        (pr.dialog as LoadingDialog).show(pr.context as Context)
                    }
                    AdManager.runWhenReady(activity, NativeAdLoader(activity, adUnitId, 1))
                }
            }
        }
    } else if (proceedAction != null) {
        proceedAction.invoke()
    }
}

/**
 * 顯示提示
 */
fun showConfirmDialog(context: Context?, tag: Boolean, onConfirm: (() -> Any?)?, onCancel: CalculatorAction?) {
    // A null context shows nothing and runs neither callback.
    context ?: return
    val config = PrefStore.load(context.applicationContext)
    // With tag true the "Other_TipDlg_Showed" flag is stored before the dialog appears, and the
    // other message is used.
    if (tag) config.edit().putBoolean("Other_TipDlg_Showed", true).apply()
    val mDialogBuilder = createColorDialog(context)
    mDialogBuilder.setDismissOptions(false, false)
    mDialogBuilder.setTitleRes(R.string.app_name)
    mDialogBuilder.setMessageRes(if (tag) R.string.confirm_msg_other else R.string.confirm_msg)
    // OK runs onConfirm through InvokeListener id 2. Cancel goes to onCancel through
    // DialogActionDispatcher id 8.
    mDialogBuilder.setPositiveButtonRes(android.R.string.ok, InvokeListener(onConfirm, 2))
    mDialogBuilder.setNeutralButtonRes(android.R.string.cancel, DialogActionDispatcher(onCancel, 8))
    // context must be a FragmentActivity; any other context makes this cast throw.
    mDialogBuilder.showIn((context as FragmentActivity).supportFragmentManager)
}

/** The calculator's title for its code (CalcUtils.getPrefString from Java). */
fun getPrefString(context: Context?, code: String): String = if (context == null) "" else lookupString(context, code)

/**
 * The functions of this file as callers name them: `PickerDialogHelper.x(...)` (also `AppUtils.x`), with the
 * other names some callers use for the same function.
 */
object PickerDialogHelper {
    // These fields hold the same values as the top-level ones; overflowLimit and MAX_DISPLAY_VALUE
    // are both hugeThreshold.
    @JvmField val encodedIds: IntArray = app.calculator.ui.encodedIds
    @JvmField val overflowLimit: DecimalValue = hugeThreshold
    @JvmField val MAX_DISPLAY_VALUE: DecimalValue = hugeThreshold

    @JvmStatic fun formatNumberPart(num: String, defaultFormatter: NumberFormat, decimalPointSign: Char, keepMarkup: Boolean): String =
        app.calculator.ui.formatNumberPart(num, defaultFormatter, decimalPointSign, keepMarkup)
    // formatNumber and formatForDisplay are further names for formatNumberPart.
    @JvmStatic fun formatNumber(num: String, defaultFormatter: NumberFormat, decimalPointSign: Char, keepMarkup: Boolean): String =
        app.calculator.ui.formatNumberPart(num, defaultFormatter, decimalPointSign, keepMarkup)
    @JvmStatic fun formatForDisplay(num: String, defaultFormatter: NumberFormat, decimalPointSign: Char, keepMarkup: Boolean): String =
        app.calculator.ui.formatNumberPart(num, defaultFormatter, decimalPointSign, keepMarkup)
    @JvmStatic fun formatScientific(perItem: String, separatorStyle: NumberFormat, decimalSep: Char, useSuperscript: Boolean): String =
        app.calculator.ui.formatScientific(perItem, separatorStyle, decimalSep, useSuperscript)
    @JvmStatic fun formatScientificOrPlain(result: DecimalValue, formatter: DecimalFormat?, sciFormatter: DecimalFormat?): String =
        app.calculator.ui.formatScientificOrPlain(result, formatter, sciFormatter)
    // formatDecimal and formatValue default sciFormatter to null, so a value in the plain range
    // that formats to "0" stays "0".
    @JvmStatic fun formatDecimal(result: DecimalValue, formatter: DecimalFormat?, sciFormatter: DecimalFormat? = null): String =
        app.calculator.ui.formatScientificOrPlain(result, formatter, sciFormatter)
    @JvmStatic fun formatValue(result: DecimalValue, formatter: DecimalFormat?, sciFormatter: DecimalFormat? = null): String =
        app.calculator.ui.formatScientificOrPlain(result, formatter, sciFormatter)
    @JvmStatic fun formatNumberRange(delta: Int, dim: Int): Array<String> = app.calculator.ui.formatNumberRange(delta, dim)
    @JvmStatic fun truncateDecimals(maxDigits: Int, num: String): String = app.calculator.ui.truncateDecimals(maxDigits, num)
    @JvmStatic fun normalizeSignedDigits(num: String, hasSign: Boolean): String = app.calculator.ui.normalizeSignedDigits(num, hasSign)
    @JvmStatic fun normalizeZeroDigit(num: String): String = app.calculator.ui.normalizeZeroDigit(num)
    @JvmStatic fun spaceDigits(result: String): String = app.calculator.ui.spaceDigits(result)
    @JvmStatic fun parseHexLong(content: String): Long = app.calculator.ui.parseHexLong(content)
    @JvmStatic fun isNumeric(value: String): Boolean = app.calculator.ui.isNumeric(value)
    @JvmStatic fun hasMinDecimalDigits(minDecimalPlaces: Int, value: String): Boolean = app.calculator.ui.hasMinDecimalDigits(minDecimalPlaces, value)
    // isWithinDigits and hasSignificantDigits both run hasMinDecimalDigits, so they share its
    // rules.
    @JvmStatic fun isWithinDigits(minDecimalPlaces: Int, value: String): Boolean = app.calculator.ui.hasMinDecimalDigits(minDecimalPlaces, value)
    @JvmStatic fun hasSignificantDigits(minDecimalPlaces: Int, value: String): Boolean = app.calculator.ui.hasMinDecimalDigits(minDecimalPlaces, value)
    @JvmStatic fun createNinesValue(count: Int): DecimalValue = app.calculator.ui.createNinesValue(count)
    // maxDigits, maxForDigits, maxValueOfDigits and inputLimit all return createNinesValue.
    @JvmStatic fun maxDigits(count: Int): DecimalValue = app.calculator.ui.createNinesValue(count)
    @JvmStatic fun maxForDigits(count: Int): DecimalValue = app.calculator.ui.createNinesValue(count)
    @JvmStatic fun maxValueOfDigits(count: Int): DecimalValue = app.calculator.ui.createNinesValue(count)
    @JvmStatic fun inputLimit(count: Int): DecimalValue = app.calculator.ui.createNinesValue(count)
    @JvmStatic fun zerosUntilThreshold(startWithZero: Boolean, multiply: Boolean, digits: String, value: DecimalValue): String =
        app.calculator.ui.zerosUntilThreshold(startWithZero, multiply, digits, value)
    @JvmStatic fun getDoubleZeroText(startWithZero: Boolean, multiply: Boolean, digits: String, value: DecimalValue): String =
        app.calculator.ui.zerosUntilThreshold(startWithZero, multiply, digits, value)
    @JvmStatic fun matchesTokens(haystack: String, normalizeAccents: Boolean, vararg needles: String): Boolean =
        app.calculator.ui.matchesTokens(haystack, normalizeAccents, *needles)
    @JvmStatic fun performHapticFeedback(view: View?) = app.calculator.ui.performHapticFeedback(view)
    @JvmStatic fun lookupString(context: Context, key: String): String = app.calculator.ui.lookupString(context, key)
    @JvmStatic fun getPrefString(context: Context?, code: String): String = app.calculator.ui.getPrefString(context, code)
    // Each of these title getters forwards to getPrefString, which looks the code up in
    // LocalizedStrings and gives "" for a null context.
    @JvmStatic fun getScreenTitle(context: Context?, code: String): String = app.calculator.ui.getPrefString(context, code)
    @JvmStatic fun getModuleTitle(context: Context?, code: String): String = app.calculator.ui.getPrefString(context, code)
    @JvmStatic fun getModeTitle(context: Context?, code: String): String = app.calculator.ui.getPrefString(context, code)
    @JvmStatic fun getHistoryKey(context: Context?, code: String): String = app.calculator.ui.getPrefString(context, code)
    @JvmStatic fun getCalculatorTitle(context: Context?, code: String): String = app.calculator.ui.getPrefString(context, code)
    @JvmStatic fun getMenuTitle(context: Context?, code: String): String = app.calculator.ui.getPrefString(context, code)
    @JvmStatic fun createPickerDialog(activity: Context): AlertDialogFragment = app.calculator.ui.createPickerDialog(activity)
    // createDialog is createPickerDialog, so its dialog gets the list item colours too.
    @JvmStatic fun createDialog(activity: Context): AlertDialogFragment = app.calculator.ui.createPickerDialog(activity)
    @JvmStatic fun createBasicDialog(activity: Context): AlertDialogFragment = app.calculator.ui.createBasicDialog(activity)
    @JvmStatic fun createColorDialog(activity: Context): AlertDialogFragment = app.calculator.ui.createColorDialog(activity)
    // createAlertBuilder and newDialogBuilder both return createColorDialog's message-coloured
    // dialog.
    @JvmStatic fun createAlertBuilder(activity: Context): AlertDialogFragment = app.calculator.ui.createColorDialog(activity)
    @JvmStatic fun newDialogBuilder(activity: Context): AlertDialogFragment = app.calculator.ui.createColorDialog(activity)
    @JvmStatic fun createDialogBuilder(activity: Context): AlertDialogFragment = app.calculator.ui.createDialogBuilder(activity)
    // createFullDialog, createDualPickerDialog and createInputDialog all return
    // createDialogBuilder's dialog.
    @JvmStatic fun createFullDialog(activity: Context): AlertDialogFragment = app.calculator.ui.createDialogBuilder(activity)
    @JvmStatic fun createDualPickerDialog(activity: Context): AlertDialogFragment = app.calculator.ui.createDialogBuilder(activity)
    @JvmStatic fun createInputDialog(activity: Context): AlertDialogFragment = app.calculator.ui.createDialogBuilder(activity)
    @JvmStatic fun createPickerConfig(activity: Context): ExpandableListBuilder = app.calculator.ui.createPickerConfig(activity)
    @JvmStatic fun createMenuBuilder(activity: Context): ExpandableListBuilder = app.calculator.ui.createPickerConfig(activity)
    @JvmStatic fun buildPickerView(activity: Context, datePicker: Int): DatePickerPanel = app.calculator.ui.buildPickerView(activity, datePicker)
    @JvmStatic fun setKeepScreenOn(activity: AppCompatActivity?, boolean: Boolean) = app.calculator.ui.setKeepScreenOn(activity, boolean)
    // This setKeepScreenOn overload adds bottom padding to a list and never touches the window
    // flag.
    @JvmStatic fun setKeepScreenOn(context: Context?, listView: ListView?, measuredContentHeight: Int) =
        app.calculator.ui.addBottomPadding(context, listView, measuredContentHeight)
    @JvmStatic fun addBottomPadding(context: Context?, listView: ListView?, measuredContentHeight: Int) =
        app.calculator.ui.addBottomPadding(context, listView, measuredContentHeight)
    @JvmStatic fun shouldShowAd(context: Context, adName: String, actionCount: Int): Boolean = app.calculator.ui.shouldShowAd(context, adName, actionCount)
    @JvmStatic fun showInterstitialAd(activity: Context?, flowTag: String?) = app.calculator.ui.showInterstitialAd(activity, flowTag)
    @JvmStatic fun showFullScreenAd(activity: Context?, flowTag: String, actionCount: Int, proceedAction: (() -> Any?)?) =
        app.calculator.ui.showFullScreenAd(activity, flowTag, actionCount, proceedAction)
    // recordUsage, logAction and trackUserAction all run the full ad flow of showFullScreenAd,
    // including its possible ad.
    @JvmStatic fun recordUsage(activity: Context?, flowTag: String, actionCount: Int, proceedAction: (() -> Any?)?) =
        app.calculator.ui.showFullScreenAd(activity, flowTag, actionCount, proceedAction)
    @JvmStatic fun logAction(activity: Context?, flowTag: String, actionCount: Int, proceedAction: (() -> Any?)?) =
        app.calculator.ui.showFullScreenAd(activity, flowTag, actionCount, proceedAction)
    @JvmStatic fun trackUserAction(activity: Context?, flowTag: String, actionCount: Int, proceedAction: (() -> Any?)?) =
        app.calculator.ui.showFullScreenAd(activity, flowTag, actionCount, proceedAction)
    @JvmStatic fun showConfirmDialog(context: Context?, tag: Boolean, onConfirm: (() -> Any?)?, onCancel: CalculatorAction?) =
        app.calculator.ui.showConfirmDialog(context, tag, onConfirm, onCancel)
    // showHelpDialog shows the same dialog as showConfirmDialog.
    @JvmStatic fun showHelpDialog(context: Context?, tag: Boolean, onConfirm: (() -> Any?)?, onCancel: CalculatorAction?) =
        app.calculator.ui.showConfirmDialog(context, tag, onConfirm, onCancel)
}

typealias AppUtils = PickerDialogHelper
typealias CalcUtils = PickerDialogHelper
