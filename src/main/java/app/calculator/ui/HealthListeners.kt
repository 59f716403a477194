package app.calculator.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import com.braleria.dlcalculator.R
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

/**
 * Taps on the health screen. Kind 0: the input cards open their dialog; the BMI and BMR cards
 * open the first input still missing. Kind 5 (the button shown with a BMI): shares the results.
 */
class FragmentClickListener(private val fragment: HealthFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val f = fragment
        when (kind) {
            0 -> when (view.id) {
                R.id.fhl_ll_height -> f.showHeightDialog()
                R.id.fhl_ll_weight -> f.showWeightDialog()
                R.id.fhl_ll_age -> f.showAgeDialog()
                R.id.fhl_ll_gender -> f.showGenderDialog()
                else -> when {
                    f.height == 0.0f -> f.showHeightDialog()
                    f.weight == 0.0f -> f.showWeightDialog()
                    f.age == 0 -> f.showAgeDialog()
                    f.genderCode == 0 -> f.showGenderDialog()
                }
            }
            else -> {
                if (f.height == 0.0f || f.weight == 0.0f) return
                val context = f.hostContext ?: return
                val language = CalculatorUtils.getLocale(context).language
                val separator = if (language == "ja" || language == "zh") "：" else " : "
                val text = StringBuilder()
                text.append(f.heightLabel?.text).append(separator).append(f.heightValueView?.text).append("\n")
                text.append(f.weightLabel?.text).append(separator).append(f.weightValueView?.text).append("\n")
                text.append(f.ageLabel?.text).append(separator).append(f.ageValueView?.text).append("\n")
                text.append(f.genderLabel?.text).append(separator).append(f.genderValueView?.text).append("\n\n")
                text.append(f.bmiLabel?.text).append(separator).append(f.bmiValueView?.text).append("\n")
                text.append(f.bmrLabel?.text).append(separator).append(f.bmrValueView?.text.toString().trim())
                CalculatorUtils.showShareDialog(context, PickerDialogHelper.getPrefString(context, "HET"), text.toString(), false, null)
            }
        }
    }
}

/** Long press on the BMI card (kind 0) or the BMR card (kind 1): copies that result. */
class LongClickListener(private val fragment: HealthFragment, private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val context = fragment.hostContext ?: return false
        copyResult(context, if (kind == 0) fragment.bmiText else fragment.bmrText)
        return true
    }
}

/**
 * The height input. With (fragment, state) it is the unit picker's result: "CM" opens the
 * centimetre keypad, "FTIN" the feet keypad (then ViewActionHandler opens the inch keypad). With
 * (state, fragment) it is the inch keypad's result: state.value feet and these inches are stored as
 * centimetres.
 */
class DialogResultListener private constructor(
    private val fragment: HealthFragment, private val state: EditorState, private val inches: Boolean
) : (Any?) -> Any? {
    constructor(fragment: HealthFragment, state: EditorState) : this(fragment, state, false)
    constructor(state: EditorState, fragment: HealthFragment) : this(fragment, state, true)

    override fun invoke(obj: Any?): Any? {
        val f = fragment
        if (inches) {
            val value = obj as Double
            val inch = if (value.isNaN() || value < 0.0) 0.0 else value
            val cm = (state.value * 12 + inch) * 2.54
            if (cm > 0.0) {
                f.prefs.edit().putString(f.KEY_PREF_HEIGHT, CalculatorUtils.createDecimalFormat(Locale.US, 0, 2).format(cm))
                    .putBoolean(f.KEY_PREF_HEIGHT_UNIT, false).apply()
            }
            f.refreshResults()
        } else if (obj == "CM") {
            val current = try { f.prefs.getString(f.KEY_PREF_HEIGHT, "") ?: "" } catch (e: Exception) { "" }
            val keypad = CalculatorKeypad(f, f.requireContext().getString(R.string.calc_health_base_height), true, CalcRequest(current, f.cmUnit, 5))
            keypad.resultListener = DialogActionListener(f, 0)
            keypad.refreshPreview()
        } else if (obj == "FTIN") {
            val keypad = CalculatorKeypad(f, f.requireContext().getString(R.string.calc_health_base_height), false, CalcRequest(state.value.toString(), f.ftUnit, 1))
            keypad.resultListener = ViewActionHandler(state, state.value, f)
            keypad.refreshPreview()
        }
        return Unit
    }
}

/**
 * Results of the health dialogs: 0 height in cm, 1 weight (in the unit the keypad shows), 3 age,
 * 5 gender pick ("MAN"/"WOMAN"), 4 the gender dialog's title icon (closes it), 2 "clear all"
 * confirmed (removes every health input).
 */
class DialogActionListener(private val fragment: HealthFragment, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(obj: Any?): Any? {
        val f = fragment
        val edit = f.prefs.edit()
        when (kind) {
            0 -> {
                val value = obj as Double
                if (value.isNaN() || value <= 0.0) edit.remove(f.KEY_PREF_HEIGHT)
                else edit.putString(f.KEY_PREF_HEIGHT, CalculatorUtils.createDecimalFormat(Locale.US, 0, 1).format(value))
                edit.putBoolean(f.KEY_PREF_HEIGHT_UNIT, true).apply()
            }
            1 -> {
                val value = obj as Double
                if (value.isNaN() || value <= 0.0) edit.remove(f.KEY_PREF_WEIGHT)
                else edit.putString(f.KEY_PREF_WEIGHT, CalculatorUtils.createDecimalFormat(Locale.US, 0, 2).format(value))
                edit.putBoolean(f.KEY_PREF_WEIGHT_UNIT, f.isMetric).apply()
            }
            3 -> {
                val value = obj as Double
                if (value.isNaN() || value < 1.0) edit.remove(f.KEY_PREF_AGE)
                else edit.putString(f.KEY_PREF_AGE, value.toInt().toString())
                edit.apply()
            }
            5 -> edit.putString(f.KEY_PREF_GENDER, if (obj == "MAN") "M" else "W").apply()
            4 -> {
                (obj as AlertDialogFragment).dismissSafely()
                return Unit
            }
            2 -> {
                edit.remove(f.KEY_PREF_HEIGHT).remove(f.KEY_PREF_HEIGHT_UNIT).remove(f.KEY_PREF_WEIGHT)
                    .remove(f.KEY_PREF_WEIGHT_UNIT).remove(f.KEY_PREF_AGE).remove(f.KEY_PREF_GENDER).apply()
                (obj as AlertDialogFragment).dismissSafely()
                f.hostContext?.let { FirebaseAnalytics.getInstance(it).logEvent("user_action_topclear_het", null) }
                PickerDialogHelper.showFullScreenAd(f.hostContext, "topclear", 0, null)
            }
        }
        f.refreshResults()
        return Unit
    }
}

/** The options menu's "clear all" confirmation (MenuDispatcher kind 6). */
typealias HealthFragmentListener = DialogActionListener

/**
 * Run on a worker thread when the feet keypad returns no value (kind 3): the height is removed
 * (not entered) and the screen is refreshed on the main thread.
 */
class DelayedRunnable(private val fragment: HealthFragment, private val kind: Int) : Runnable {
    override fun run() {
        fragment.prefs.edit().remove(fragment.KEY_PREF_HEIGHT).putBoolean(fragment.KEY_PREF_HEIGHT_UNIT, false).apply()
        Handler(Looper.getMainLooper()).post { fragment.refreshResults() }
    }
}
