package app.calculator.ui

import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.R
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Tap on a mileage keypad's unit label (or its tab key). Kind 2 (odometer keypads) switches the
 * pending distance unit, kind 0 (amount keypad) steps through litres, imperial and US gallons; the
 * label then shows the new unit. Kind 1 (level keypad) has the one unit "%", so nothing changes.
 */
class ConfirmHandler(private val fragment: MileageFragment, private val kind: Int) : (CalculatorKeypad, CSVAutoSizeTextView) -> Any? {
    override fun invoke(keypad: CalculatorKeypad, label: CSVAutoSizeTextView): Any? {
        val f = fragment
        when (kind) {
            2 -> {
                f.levelDialogIndex = (f.levelDialogIndex + 1) % 2
                label.text = if (f.levelDialogIndex == 0) f.firstDistUnitLabel else f.secondDistUnitLabel
            }
            0 -> {
                f.amountDialogIndex = (f.amountDialogIndex + 1) % 3
                label.text = when (f.amountDialogIndex) {
                    0 -> f.firstAmountUnitLabel
                    1 -> f.thirdAmountUnitLabel
                    else -> f.fourthAmountUnitLabel
                }
            }
        }
        return Unit
    }
}

/**
 * The value a mileage keypad returns: kind 4 odometer before, 2 odometer after, 3 level, 0 amount.
 * NaN or zero stores "" (not entered); the value is stored as Locale.US text off the main thread,
 * then the screen reloads (PreferenceSaveTask).
 */
class OkHandler(private val fragment: MileageFragment, private val kind: Int) : (Double) -> Any? {
    override fun invoke(value: Double): Any? {
        val fractionDigits = when (kind) {
            3 -> 1
            0 -> 3
            else -> 2
        }
        val text = if (value.isNaN() || value == 0.0) "" else CalculatorUtils.createDecimalFormat(Locale.US, 0, fractionDigits).format(value)
        when (kind) {
            4 -> {
                val before = Ref.DoubleRef()
                before.element = if (value.isNaN()) 0.0 else value
                Thread(DispatchRunnable2(7, fragment, before, text, false)).start()
            }
            2 -> Thread(PrefWriter(fragment, text, 0)).start()
            3 -> Thread(PrefWriter(fragment, text, 2)).start()
            else -> Thread(PrefWriter(fragment, text, 1)).start()
        }
        return Unit
    }
}

/** Runs on the main thread after a mileage value was stored (0 after, 1 level, 2 before, 3 amount): reloads the screen. */
class PreferenceSaveTask(private val fragment: MileageFragment, private val kind: Int) : Runnable {
    override fun run() {
        fragment.loadValues()
    }
}

/** The options menu's "clear all" confirmation (MenuDispatcher kind 11, kind 1): removes every mileage input. */
class Event3(private val fragment: MileageFragment, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(obj: Any?): Any? {
        val f = fragment
        f.prefs?.edit()?.remove(f.keyBefore)?.remove(f.keyDistUnit)?.remove(f.keyLevel)?.remove(f.keyAmount)
            ?.remove(f.keyAmountUnit)?.remove(f.keyAfter)?.apply()
        f.loadValues()
        (obj as AlertDialogFragment).dismissSafely()
        f.hostContext?.let { FirebaseAnalytics.getInstance(it).logEvent("user_action_topclear_ffc", null) }
        PickerDialogHelper.showFullScreenAd(f.hostContext, "topclear", 0, null)
        return Unit
    }
}

/**
 * Kind 10: the result of the cost keypad that the amount keypad's "calc" key opens
 * (CallbackDispatcher 13). A positive cost is kept in [state] (credit) and the price keypad opens;
 * its result (CallbackDispatcher 16) puts cost ÷ price into the amount keypad [source].
 */
class InputHandler(
    private val state: EditorState, private val editor: MileageFragment, private val source: CalculatorKeypad, private val kind: Int
) : (Double) -> Any? {
    override fun invoke(value: Double): Any? {
        if (value.isNaN() || value <= 0.0) return Unit
        state.credit = value
        val keypad = CalculatorKeypad(editor, editor.requireContext().getString(R.string.mileage_price_title), true, CalcRequest("", "", 12))
        keypad.resultListener = CallbackDispatcher(16, state, source)
        keypad.refreshPreview()
        return Unit
    }
}
