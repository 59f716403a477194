/*
 * Shows a health calculator screen that turns a stored height, weight, age and gender into a
 * body-mass index, a BMI category and a basal metabolic rate. All inputs live in SharedPreferences
 * under the Health_ keys. The show*Dialog methods open pickers or keypads seeded from those stored
 * values, and each listener they attach is built with this fragment. refreshResults re-reads every
 * preference, recomputes the figures and repaints each value view, so it must run only after
 * onViewCreated has loaded prefs, bound the views and picked the localized unit labels. Weight and
 * height each keep a boolean unit mode that defaults to metric unless the network country is the
 * US.
 */
package app.calculator.ui

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import prefs.PrefsHelper
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

class HealthFragment : Fragment() {

    /**
     * Keeps the attaching context in hostContext; the rest of the class reads context directly
     * instead.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.hostContext = context
    }

    /**
     * Logs one analytics event each time the fragment is created, with a null parameter bundle so
     * no extra fields are sent; the null check skips logging when no context is available yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle: Bundle? = null
        val ctx = context
        if (ctx != null) {
            FirebaseAnalytics.getInstance(ctx).logEvent("user_open_calc_het", bundle)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_het, container, false)
    }

    /**
     * Binds and themes every view, sets up the action bar, drawer and menu, then fills the value
     * views through refreshResults. Several later steps depend on earlier ones here: prefs must be
     * assigned before refreshResults, and the unit labels must be set before any value text is
     * built.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefs = PrefsHelper.getPreferences(context!!.applicationContext)
        var themeName = ""
        try {
            val appContext = context!!.applicationContext
            if (appContext != null) {
                val v = PrefsHelper.getPreferences(appContext)
                themeName = v.getString("dlc_theme", "") ?: ""
            }
        } catch (e: java.lang.Exception) {
        }
        // The theme preference is kept as a string; anything that does not parse, such as an empty
        // or missing value, falls back to theme index 0.
        try {
            themeIndex = Integer.parseInt(themeName)
        } catch (e: java.lang.Exception) {
            themeIndex = 0
        }
        val llMain = view.findViewById<CoordinatorLayout>(R.id.fhl_main)

        // The host is cast to AppCompatActivity, so this fragment can only live in such an
        // activity; the title text is read through a preference helper rather than a string
        // resource.
        val actionBar: ActionBar? = (context as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            val title = PickerDialogHelper.getPrefString(context!!, "HET")
            actionBar.setTitle(title)
            actionBar.setHomeButtonEnabled(false)
            actionBar.setDisplayShowHomeEnabled(false)
        }
        val hostActivity = activity
        if (hostActivity != null) {
            // Re-enables the navigation drawer and its hamburger indicator when a MenuFragment is
            // present, so the drawer opens from this screen; syncState redraws the toggle to
            // match.
            val menuFragment = hostActivity.supportFragmentManager
                    .findFragmentByTag("MenuFragment") as? MenuFragment
            if (menuFragment != null && menuFragment.drawerLayout != null) {
                menuFragment.drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                menuFragment.drawerToggle!!.setDrawerIndicatorEnabled(true)
                menuFragment.drawerToggle!!.syncState()
            }
        }

        // Passing viewLifecycleOwner removes the menu provider when this fragment's view is
        // destroyed, so providers do not pile up across view recreations.
        activity?.addMenuProvider(FragmentMenuProvider(this, 6), viewLifecycleOwner)

        // These replace the formatter and separator built with a null context in the field
        // initializers, so all numbers shown later follow the device settings.
        numberFormat = ThemeUtils.getNumberFormat(context!!)
        decimalSeparator = ThemeUtils.getDecimalSeparator2(context!!)
        val telephonyManager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Only an exact lowercase "us" network country ISO counts; with no telephony service the
        // value stays 0 and all unit modes default to metric.
        isUsCountry = if (telephonyManager != null && telephonyManager.networkCountryIso == "us") 1 else 0
        val padding = context!!.resources.getDimensionPixelSize(R.dimen.main_padding)

        // 언어별 단위 텍스트 설정
        val language = CalculatorUtils.getLocale(context!!).language
        // Picks unit labels by language code only, ignoring the region; "iw" and "he" both reach
        // the Hebrew set, and any unlisted language gets the English labels.
        when (language) {
            "hi" -> {
                kgUnit = "किलो"
                lbsUnit = "पौंड"
                cmUnit = "सेमी"
                ftUnit = "फुट"
                inUnit = "इंच"
                ftInUnit = "फुट, इंच"
                kcalUnit = "किलो कैलोरी"
            }
            "in" -> {
                kgUnit = "kg"
                lbsUnit = "lbs"
                cmUnit = "cm"
                ftUnit = "ft"
                inUnit = "in"
                ftInUnit = "ft, in"
                kcalUnit = "kkal"
            }
            "th" -> {
                kgUnit = "กก."
                lbsUnit = "ปอนด์"
                cmUnit = "ซม."
                ftUnit = "ฟุต"
                inUnit = "นิ้ว"
                ftInUnit = "ฟุต, นิ้ว"
                kcalUnit = "กิโลแคลอรี"
            }
            "ru" -> {
                kgUnit = "кг"
                lbsUnit = "фунтов"
                cmUnit = "см"
                ftUnit = "футов"
                inUnit = "дюймов"
                ftInUnit = "футов"
                kcalUnit = "ккал"
            }
            "iw", "he" -> {
                kgUnit = "ק\"ג"
                lbsUnit = "פאונד"
                cmUnit = "ס\"מ"
                ftUnit = "רגל"
                inUnit = "אינץ'"
                ftInUnit = "רגל, אינץ'"
                kcalUnit = "קק\"ל"
            }
            "fr" -> {
                kgUnit = "kg"
                lbsUnit = "lbs"
                cmUnit = "cm"
                ftUnit = "pi"
                inUnit = "po"
                ftInUnit = "pi, po"
                kcalUnit = "kcal"
            }
            "ar" -> {
                kgUnit = "كجم"
                lbsUnit = "رطل"
                cmUnit = "سم"
                ftUnit = "قدم"
                inUnit = "بوصة"
                ftInUnit = "قدم ، بوصة"
                kcalUnit = "كيلو سعرة"
            }
            else -> {
                kgUnit = "kg"
                lbsUnit = "lbs"
                cmUnit = "cm"
                ftUnit = "ft"
                inUnit = "in"
                ftInUnit = "ft, in"
                kcalUnit = "kcal"
            }
        }

        // Colours the whole screen from the theme index parsed above, so that parse must happen
        // first.
        llMain.setBackgroundColor(ThemeUtils.getHighlightColor(themeIndex))
        actionButton = view.findViewById(R.id.fhl_action)
        actionButton.setFocusable(true)
        actionButton.backgroundTintList = ColorStateList.valueOf(ThemeUtils.getMainColor(themeIndex))
        actionButton.imageTintList = ColorStateList.valueOf(ThemeUtils.getWhiteColor(themeIndex))
        // The floating button gets its own listener instance with code 5, unlike the cards, which
        // share clickListener.
        actionButton.setOnClickListener(FragmentClickListener(this, 5))

        titleText = view.findViewById(R.id.fhl_tv_title)
        titleText.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, true))

        titleText.setText(R.string.calc_health_base_info)
        heightCard = view.findViewById(R.id.fhl_ll_height)
        heightCard.setFocusable(true)
        // Height, weight, age and gender cards all share the single clickListener field, so the
        // handler must tell them apart by the clicked view.
        heightCard.setOnClickListener(clickListener)

        ThemeUtils.applyCardBackground(context!!, heightCard, themeIndex, padding, 0, padding, 0)
        weightCard = view.findViewById(R.id.fhl_ll_weight)
        weightCard.setFocusable(true)
        weightCard.setOnClickListener(clickListener)

        ThemeUtils.applyCardBackground(context!!, weightCard, themeIndex, padding, 0, padding, 0)
        ageCard = view.findViewById(R.id.fhl_ll_age)
        ageCard.setFocusable(true)
        ageCard.setOnClickListener(clickListener)

        ThemeUtils.applyCardBackground(context!!, ageCard, themeIndex, padding, 0, padding, 0)
        genderCard = view.findViewById(R.id.fhl_ll_gender)
        genderCard.setFocusable(true)
        genderCard.setOnClickListener(clickListener)

        ThemeUtils.applyCardBackground(context!!, genderCard, themeIndex, padding, 0, padding, 0)
        heightUnitCard = view.findViewById(R.id.fhl_ll_height_unit)

        ThemeUtils.applyCardBackground(context!!, heightUnitCard, themeIndex, padding, 0, padding, 0)
        heightUnitCard.setOnClickListener(clickListener)
        // Only the two unit cards also react to long presses, each with its own listener code.
        heightUnitCard.setOnLongClickListener(LongClickListener(this, 0))

        weightUnitCard = view.findViewById(R.id.fhl_ll_weight_unit)

        ThemeUtils.applyCardBackground(context!!, weightUnitCard, themeIndex, padding, 0, padding, 0)
        weightUnitCard.setOnClickListener(clickListener)
        weightUnitCard.setOnLongClickListener(LongClickListener(this, 1))

        heightLabel = view.findViewById<TextView?>(R.id.fhl_tv_height)
        // Row labels are limited to one line, while the BMI and BMR labels below get two lines
        // before being cut with an ellipsis.
        CalculatorUtils.setMaxLinesEllipsize(heightLabel, 1, TextUtils.TruncateAt.END)
        heightLabel?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, true))

        weightLabel = view.findViewById<TextView?>(R.id.fhl_tv_weight)
        CalculatorUtils.setMaxLinesEllipsize(weightLabel, 1, TextUtils.TruncateAt.END)
        weightLabel?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, true))
        ageLabel = view.findViewById<TextView?>(R.id.fhl_tv_age)
        CalculatorUtils.setMaxLinesEllipsize(ageLabel, 1, TextUtils.TruncateAt.END)
        ageLabel?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, true))
        genderLabel = view.findViewById<TextView?>(R.id.fhl_tv_gender)
        CalculatorUtils.setMaxLinesEllipsize(genderLabel, 1, TextUtils.TruncateAt.END)
        genderLabel?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, true))
        bmiLabel = view.findViewById<TextView?>(R.id.fhl_tv_bmi)

        CalculatorUtils.setMaxLinesEllipsize(bmiLabel, 2, TextUtils.TruncateAt.END)
        bmiLabel?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, true))
        bmrLabel = view.findViewById<TextView?>(R.id.fhl_tv_bmr)

        CalculatorUtils.setMaxLinesEllipsize(bmrLabel, 2, TextUtils.TruncateAt.END)
        bmrLabel?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, true))
        // Value views use the non-accent text colour here; refreshResults later switches the BMI
        // and BMR views to an accent colour once those results exist.
        heightValueView = view.findViewById<CSVAutoSizeTextView?>(R.id.fhl_tv_height_value)
        heightValueView?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, false))

        weightValueView = view.findViewById<CSVAutoSizeTextView?>(R.id.fhl_tv_weight_value)
        weightValueView?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, false))
        ageValueView = view.findViewById<CSVAutoSizeTextView?>(R.id.fhl_tv_age_value)
        ageValueView?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, false))
        genderValueView = view.findViewById<CSVAutoSizeTextView?>(R.id.fhl_tv_gender_value)
        genderValueView?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, false))
        bmiValueView = view.findViewById<CSVAutoSizeTextView?>(R.id.fhl_tv_bmi_value)
        bmiValueView?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, false))
        bmrValueView = view.findViewById<CSVAutoSizeTextView?>(R.id.fhl_tv_bmr_value)
        bmrValueView?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, false))

        // Runs last, because it writes into every value view and the action button bound above.
        refreshResults()
    }

    /**
     * Opens a two-choice picker between centimetres and feet-and-inches, passing an EditorState
     * seeded from the stored height to the result listener. Example: a stored "180" gives 180 /
     * 2.54 = 70.87 inches, which rounds to 71, so value is 5 and count is 11; a missing or
     * unparsable height leaves both at 0.
     */
    fun showHeightDialog() {
        val result = EditorState()
        var preValue = ""
        try {
            preValue = prefs.getString(KEY_PREF_HEIGHT, "") ?: ""
        } catch (e: java.lang.Exception) {
        }
        var totalInch = 0.0f
        try {
            val valueCent = java.lang.Float.parseFloat(preValue)
            totalInch = valueCent / 2.54f
        } catch (e: java.lang.Exception) {
        }
        // stored height is in centimetres; split it into feet (value) and inches (count), the
        // fields ViewActionHandler and DialogResultListener read
        result.value = totalInch.roundToInt() / 12
        result.count = totalInch.roundToInt() % 12
        val picker = PickerDialogHelper.createPickerConfig(context!!)
        picker.addItem("CM", MenuItemType.ITEM, cmUnit)
        picker.addItem("FTIN", MenuItemType.ITEM, ftInUnit)
        val param = PickerDialogHelper.createBasicDialog(context!!)
        param.setTitleRes(R.string.calc_app_select_car_mode)
        param.setNeutralButtonRes(android.R.string.cancel, null)
        picker.show(param, DialogResultListener(this, result))
    }

    /**
     * Turns a BMI into the body weight that would produce it at the current height, in the user's
     * weight unit, with the unit label appended. It reads the height field, so refreshResults must
     * have run first or the result is 0. Example: BMI 25 at 175 cm gives 25 × 1.75 × 1.75 =
     * 76.5625 kg, shown as "76.56 kg", or × 2.204623 = 168.79 lbs in imperial mode.
     */
    fun getFormattedWeight(bmi: Float): String {
        val locale = Locale.US
        val decimalFormat = DecimalFormat()
        com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(locale, decimalFormat, false, 1, 2)
        // Set after the helper call so at least two fraction digits are always shown, whatever
        // that helper configured.
        decimalFormat.minimumFractionDigits = 2
        // True means kilograms, and the default is metric outside the US, the same rule
        // refreshResults uses.
        val weightMode = prefs.getBoolean(KEY_PREF_WEIGHT_UNIT, isUsCountry == 0)
        val heightInM = height / 100f
        val weight = bmi * heightInM * heightInM * (if (weightMode) 1.0f else 2.204623f)
        val weightValueStr = decimalFormat.format(weight)
        return PickerDialogHelper.formatNumberPart(weightValueStr, numberFormat, decimalSeparator, false) + " " + if (weightMode) kgUnit else lbsUnit
    }

    /**
     * Opens the calculator keypad seeded with the stored weight text and labelled with the current
     * weight unit. If the stored unit flag cannot be read, the country-based default is kept.
     */
    fun showWeightDialog() {
        var preValue = ""
        try {
            preValue = prefs.getString(KEY_PREF_WEIGHT, "") ?: ""
        } catch (e: java.lang.Exception) {
        }
        var isKg = isUsCountry == 0
        try {
            isKg = prefs.getBoolean(KEY_PREF_WEIGHT_UNIT, isKg)
        } catch (e: java.lang.Exception) {
        }
        val org = CalcRequest(preValue, if (isKg) kgUnit else lbsUnit, 8)
        // Reads the same unit preference a second time into isMetric, so that field reflects the
        // unit of the weight being edited while the keypad is open.
        isMetric = prefs.getBoolean(KEY_PREF_WEIGHT_UNIT, isUsCountry == 0)
        val keypad = CalculatorKeypad(this, context!!.getString(R.string.calc_health_base_weight), true, org)
        keypad.historyListener = CalendarViewUpdater(this, 2)
        keypad.resultListener = (DialogActionListener(this, 1))
        keypad.refreshPreview()
    }

    /**
     * Opens the keypad on the stored age with an empty unit label; the false argument differs from
     * the weight keypad, which passes true.
     */
    fun showAgeDialog() {
        var preValue = ""
        try {
            preValue = prefs.getString(KEY_PREF_AGE, "") ?: ""
        } catch (e: java.lang.Exception) {
        }
        val value = CalcRequest(preValue, "", 3)
        val keypad = CalculatorKeypad(this, context!!.getString(R.string.calc_health_base_age), false, value)
        keypad.resultListener = (DialogActionListener(this, 3))
        keypad.refreshPreview()
    }

    /**
     * Offers a two-item gender picker keyed "MAN" and "WOMAN"; refreshResults expects the stored
     * gender as "M" or "W", not these item keys.
     */
    fun showGenderDialog() {
        val picker = PickerDialogHelper.createPickerConfig(context!!)
        picker.addItemWithResource("MAN", MenuItemType.ITEM, 0, R.string.calc_app_man)
        picker.addItemWithResource("WOMAN", MenuItemType.ITEM, 0, R.string.calc_app_woman)
        val param = PickerDialogHelper.createBasicDialog(context!!)
        param.setTitleRes(R.string.calc_health_select_category)
        param.setLeftIcon(R.drawable.ic_wb_user_24dp, DialogActionListener(this, 4))
        param.setNeutralButtonRes(android.R.string.cancel, null)
        picker.show(param, DialogActionListener(this, 5))
    }

    /**
     * Recomputes every result from preferences on each call, so it can be called after any dialog
     * saves a value. An empty preference means unset and is kept as 0 so the view shows the
     * not-found text, while a non-empty value that fails to parse falls back to 170 cm, 60, or age
     * 20.
     */
    fun refreshResults() {
        val locale = Locale.US
        val df0 = CalculatorUtils.createDecimalFormat(locale, 1, 1)
        val df2 = CalculatorUtils.createDecimalFormat(locale, 2, 2)

        // Each unit flag is true for metric (kg, cm); both default to imperial only when
        // isUsCountry is 1.
        val weightMode = prefs.getBoolean(KEY_PREF_WEIGHT_UNIT, isUsCountry == 0)
        val heightMode = prefs.getBoolean(KEY_PREF_HEIGHT_UNIT, isUsCountry == 0)
        val heightValStr = CalculatorUtils.getStringPreference(prefs, KEY_PREF_HEIGHT, "")
        height = if (heightValStr.isEmpty()) 0.0f else try { heightValStr.toFloat() } catch (e: java.lang.Exception) { 170.0f }

        val weightValStr = CalculatorUtils.getStringPreference(prefs, KEY_PREF_WEIGHT, "")
        weight = if (weightValStr.isEmpty()) 0.0f else try { weightValStr.toFloat() } catch (e: java.lang.Exception) { 60.0f }

        val ageValStr = CalculatorUtils.getStringPreference(prefs, KEY_PREF_AGE, "")
        age = if (ageValStr.isEmpty()) 0 else CalculatorUtils.parseIntOrDefault(ageValStr, 20)

        val gender = CalculatorUtils.getStringPreference(prefs, KEY_PREF_GENDER, "")
        // Any stored value other than "M" or "W", including empty, maps to 0, which blocks the BMR
        // result below.
        genderCode = when (gender) {"M" -> 1 "W" -> 2 else -> 0}

        // Converts pounds to kilograms before the BMI formula. Example: 154 lbs / 2.204623 = 69.85
        // kg, and at 175 cm that gives 69.85 / 3.0625 = 22.81. With a height of 0 the quotient is
        // not finite, but the BMI text is only built when height and weight are both non-zero.
        val weightInKg = weight / (if (weightMode) 1.0f else 2.204623f)
        val heightInM = height / 100f
        bmi = weightInKg / heightInM / heightInM

        // Each threshold is an exclusive upper bound, so a BMI of exactly 25.0 falls into the
        // overweight string and 30.0 into the last one.
        bmiCategory = context!!.getString(when {
                    bmi < 18.5f -> R.string.calc_app_weak
                    bmi < 25.0f -> R.string.calc_app_healthy
                    bmi < 30f -> R.string.calc_app_overweight
                    else -> R.string.calc_app_Fat
                }
        )
        // Harris-Benedict basal metabolic rate
        bmr = when (genderCode) {
            // Weight is converted to kilograms and height is used in centimetres. Example: a man
            // of 70 kg, 175 cm and 30 years gets 66.47 + 962.5 + 875 − 202.8 = 1701.17 kcal.
            1 -> 66.47f + weight * 13.75f / (if (weightMode) 1.0f else 2.204623f) + (5.0f * height) - (6.76f * age)
            2 -> 655.1f + weight * 9.56f / (if (weightMode) 1.0f else 2.204623f) + (1.85f * height) - (4.68f * age)
            else -> 0f
        }

        if (height == 0.0f){
            heightValueView?.setText(R.string.tag_not_found)
        }
        else {
            // Metric shows one fraction digit plus the cm label. Imperial rounds to whole inches
            // and splits them into the template. Example: 175 cm is 68.9 inches, rounded to 69,
            // which shows as "5 ft 9 in".
            heightValueView?.setText(
                    if (heightMode)
                        PickerDialogHelper.formatNumberPart(df0.format(height), numberFormat, decimalSeparator, false) + " $cmUnit"
                    else HEIGHT_TEMPLATE.replace("[hef]", CalculatorUtils.padZerosLocale(locale, (height / 2.54f).roundToInt() / 12, 1))
                            .replace("[hei]", CalculatorUtils.padZerosLocale(locale, (height / 2.54f).roundToInt() % 12, 1))
                            .replace("[ft]", ftUnit)
                            .replace("[in]", inUnit)
            )
        }

        if (weight == 0.0f)
            weightValueView?.setText(R.string.tag_not_found)
        else
            weightValueView?.setText(
                PickerDialogHelper.formatNumberPart(df2.format(weight), numberFormat, decimalSeparator, false) + " " +
                    if (weightMode) kgUnit else lbsUnit
            )

        if (age == 0 ){
            ageValueView?.setText(R.string.tag_not_found)
        }
        else {
            val ageFmt = Locale.US
            // Uses Locale.US so the age is always written with ASCII digits, unlike the other
            // values, which pass through formatNumberPart.
            ageValueView?.setText(String.format(ageFmt, "%01d", age))
        }
        when (genderCode) {
            0 ->  genderValueView?.setText(R.string.tag_not_found)
            1 ->  genderValueView?.setText(R.string.calc_app_man)
            2 ->  genderValueView?.setText(R.string.calc_app_woman)
        }

        // Both strings are cleared whenever their result is hidden, so a reader of bmiText or
        // bmrText sees an empty string rather than a stale figure.
        if (height == 0.0f || weight == 0.0f) {
            bmiText = ""
            bmiValueView?.setText(R.string.txt_without_title)
            bmiValueView?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, false))
        } else {
            bmiText = PickerDialogHelper.formatNumberPart(df2.format(bmi), numberFormat, decimalSeparator, false)
            // Produces text such as "22.86 : " followed by the category string, then bolds it
            // through the HTML helper.
            val bmiConvertStr = "[BMI] : [BMISTR]".replace("[BMI]", bmiText).replace("[BMISTR]", bmiCategory)
            bmiValueView?.setText(CalculatorUtils.boldHtml(bmiConvertStr))
            // accent colour of the current theme
            bmiValueView?.setTextColor(when (themeIndex) {
                1 -> 0xFF43A047.toInt()
                2, 10 -> 0xFFC62828.toInt()
                3 -> 0xFF7C4DFF.toInt()
                4 -> 0xFFFF185B.toInt()
                5 -> 0xFF304FFE.toInt()
                6, 7 -> 0xFF2962FF.toInt()
                8 -> 0xFF00897B.toInt()
                9 -> 0xFFFF5722.toInt()
                11 -> 0xFF92BDB8.toInt()
                12 -> 0xFFEF6C00.toInt()
                13 -> 0xFF689F38.toInt()
                14 -> 0xFF6200EA.toInt()
                else -> 0xFF0000FF.toInt()
            }
            )
        }

        // BMR needs all four inputs, while BMI needs only height and weight, so a BMI can show
        // while the BMR stays blank.
        if (height == 0.0f || weight == 0.0f || age == 0 || genderCode == 0) {
            bmrText = ""
            bmrValueView?.setText(R.string.txt_without_title)
            bmrValueView?.setTextColor(ThemeUtils.getTextColorForTheme(themeIndex, false))
        } else {
            bmrText = PickerDialogHelper.formatNumberPart(df2.format(bmr), numberFormat, decimalSeparator, false)
            bmrValueView?.setText(CalculatorUtils.boldHtml("$bmrText $kcalUnit"))
            bmrValueView?.setTextColor(when (themeIndex) {
                1 -> 0xFF43A047.toInt()
                2, 10 -> 0xFFC62828.toInt()
                3 -> 0xFF7C4DFF.toInt()
                4 -> 0xFFFF185B.toInt()
                5 -> 0xFF304FFE.toInt()
                6, 7 -> 0xFF2962FF.toInt()
                8 -> 0xFF00897B.toInt()
                9 -> 0xFFFF5722.toInt()
                11 -> 0xFF92BDB8.toInt()
                12 -> 0xFFEF6C00.toInt()
                13 -> 0xFF689F38.toInt()
                14 -> 0xFF6200EA.toInt()
                else -> 0xFF0000FF.toInt()
            }
            )
        }

        // The action button is offered only when a BMI can be computed.
        if (height == 0.0f || weight == 0.0f) actionButton.hide() else actionButton.show()
    }

    /**
     * Set in onAttach and exposed as a plain Java field.
     */
    @JvmField var hostContext: Context? = null
    /**
     * Assigned in onViewCreated; reading it earlier, for example by calling refreshResults or a
     * dialog method before the view exists, throws.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Theme index parsed from the dlc_theme preference; it picks background, card, text and accent
     * colours.
     */
    var themeIndex = 0
    lateinit var heightCard: LinearLayout
    lateinit var weightCard: LinearLayout
    lateinit var ageCard: LinearLayout
    lateinit var genderCard: LinearLayout
    lateinit var heightUnitCard: LinearLayout
    lateinit var weightUnitCard: LinearLayout
    /**
     * Labels are nullable because findViewById is read as nullable here, and every use goes
     * through a safe call.
     */
    var heightLabel: TextView? = null
    var weightLabel: TextView? = null
    var ageLabel: TextView? = null
    var genderLabel: TextView? = null
    var bmiLabel: TextView? = null
    var bmrLabel: TextView? = null
    lateinit var titleText: TextView
    var heightValueView: CSVAutoSizeTextView? = null
    var weightValueView: CSVAutoSizeTextView? = null
    var ageValueView: CSVAutoSizeTextView? = null
    var genderValueView: CSVAutoSizeTextView? = null
    var bmiValueView: CSVAutoSizeTextView? = null
    var bmrValueView: CSVAutoSizeTextView? = null
    lateinit var actionButton: FloatingActionButton
    /**
     * Built with a null context at construction time and replaced with context-aware values in
     * onViewCreated.
     */
    var numberFormat: NumberFormat = ThemeUtils.getNumberFormat(null)
    var decimalSeparator = ThemeUtils.getDecimalSeparator2(null)

    /**
     * Raw inputs as stored: height in centimetres, weight in the current weight unit, and 0
     * meaning unset for all four.
     */
    var height = 0.0f
    var weight = 0.0f
    var age = 0
    var genderCode = 0

    /**
     * Derived values written by refreshResults; getFormattedWeight reads height but not these.
     */
    var bmi = 0.0f
    var bmr = 0.0f
    // 1 when the network country is the US, which defaults the units to imperial
    var isUsCountry = 0
    /**
     * Written by showWeightDialog from the weight unit preference.
     */
    @JvmField var isMetric = true

    /**
     * Formatted BMI and BMR numbers without units, or empty when the matching result is not shown.
     */
    var bmiText = ""
    var bmrText = ""
    var bmiCategory = ""

    /**
     * Preference keys for the stored inputs; height, weight and age are stored as strings, the two
     * unit modes as booleans.
     */
    val KEY_PREF_HEIGHT = "Health_Height"
    val KEY_PREF_HEIGHT_UNIT = "Health_Height_Mode"
    val KEY_PREF_WEIGHT = "Health_Weight"
    val KEY_PREF_WEIGHT_UNIT = "Health_Weight_Mode"
    val KEY_PREF_AGE = "Health_Age"
    val KEY_PREF_GENDER = "Health_Gender"
    /**
     * Placeholders are replaced in refreshResults with feet, inches and the two localized unit
     * labels.
     */
    val HEIGHT_TEMPLATE = "[hef] [ft] [hei] [in]"
    val WEIGHT_RANGE_BELOW = "< [max_w]"
    val WEIGHT_RANGE_NORMAL = "[min_w] - [max_w]"
    val WEIGHT_RANGE_ABOVE = "> [min_w]"

    /**
     * English defaults, overwritten for each language in onViewCreated before any text uses them.
     */
    @JvmField var kgUnit = "kg"
    @JvmField var lbsUnit = "lbs"
    var cmUnit = "cm"
    var ftUnit = "ft"
    @JvmField var inUnit = "in"
    var ftInUnit = "ft, in"
    var kcalUnit = "kcal"

    /**
     * Shared by the four value cards and both unit cards; it is built during construction, so it
     * holds this fragment before any view exists.
     */
    val clickListener: FragmentClickListener = FragmentClickListener(this, 0)

    companion object {
        // Gives the view zero width, full parent height and the given weight, so a LinearLayout
        // shares its width among children in proportion to their weights. Any earlier layout
        // params on the view, including margins, are replaced.
        @JvmStatic
        fun setLayoutWeight(view: CSVAutoSizeTextView, weight: Int) {
            view.layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                weight.toFloat()
            )
        }
    }
}
