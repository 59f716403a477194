package app.calculator.ui

import android.view.View
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

/**
 * Tap on a fuel-cost keypad's unit label (or its tab key). Kind 0 switches the pending distance
 * unit (km, mi), kind 2 steps through the nine fuel economy units; the label shows the new unit.
 * Kind 1 (price keypad) closes the keypad and opens the price unit list.
 */
class ScreenActionHandler(private val panel: ResultPanel, private val kind: Int) : (CalculatorKeypad, CSVAutoSizeTextView) -> Any? {
    override fun invoke(keypad: CalculatorKeypad, label: CSVAutoSizeTextView): Any? {
        val p = panel
        when (kind) {
            0 -> {
                p.pendingDistUnit = (p.pendingDistUnit + 1) % p.distUnitLabels.size
                label.text = p.distUnitLabels[p.pendingDistUnit].replace(p.kmPlaceholder, p.kmUnitLabel).replace(p.miPlaceholder, p.miUnitLabel)
            }
            2 -> {
                p.pendingFuelUnit = (p.pendingFuelUnit + 1) % p.unitValues.size
                label.text = p.unitValues[p.pendingFuelUnit].substringBefore('(')
            }
            else -> {
                keypad.dialog.dismissSafely()
                p.showShareDialog()
            }
        }
        return Unit
    }
}

/**
 * Results of the fuel-cost dialogs. Kinds 0 distance, 5 fuel economy, 4 price (each stored as
 * Locale.US text with the pending unit; NaN or zero stores "", not entered). Kind 3 is the price
 * unit list's pick (back to the price keypad with that unit), kind 6 the "clear all" confirmation.
 */
class DismissCallback(private val panel: ResultPanel, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(obj: Any?): Any? {
        val p = panel
        val prefs = p.prefs ?: return Unit
        when (kind) {
            3 -> {
                p.pendingCostUnit = when (obj) {
                    "PERGALLONUK" -> 1
                    "PERGALLONUS" -> 2
                    else -> 0
                }
                p.showCostDialog(false)
                return Unit
            }
            6 -> {
                prefs.edit().remove(p.distKey).remove(p.distUnitKey).remove(p.fuelEffKey).remove(p.fuelEffUnitKey)
                    .remove(p.costKey).remove(p.costUnitKey).apply()
                (obj as AlertDialogFragment).dismissSafely()
                p.context?.let { FirebaseAnalytics.getInstance(it).logEvent("user_action_topclear_fcs", null) }
                PickerDialogHelper.showFullScreenAd(p.context, "topclear", 0, null)
            }
            else -> {
                val value = obj as Double
                val text = if (value.isNaN() || value == 0.0) "" else CalculatorUtils.createDecimalFormat(Locale.US, 0, 3).format(value)
                val edit = prefs.edit()
                when (kind) {
                    0 -> edit.putString(p.distKey, text).putString(p.distUnitKey, p.pendingDistUnit.toString())
                    5 -> edit.putString(p.fuelEffKey, text).putString(p.fuelEffUnitKey, p.pendingFuelUnit.toString())
                    else -> edit.putString(p.costKey, text).putString(p.costUnitKey, p.pendingCostUnit.toString())
                        .putString(p.currencyKey, p.localeTagCurrent)
                }
                edit.apply()
                p.loadLocale(true)
            }
        }
        p.refreshDisplay()
        return Unit
    }
}

/**
 * Kind 2: the price unit list closed without a pick, back to the price keypad. The one-argument
 * invoke is the form CallbackDispatcher kind 3 calls with its result.
 */
class ResultCallback(private val target: Any?, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = invoke(null)

    fun invoke(result: Any?): Any? {
        when (kind) {
            2 -> (target as ResultPanel).showCostDialog(false)
        }
        return Unit
    }
}

/** The price unit list's cancel button (kind 1): closes the list and returns to the price keypad. */
class ButtonListener(private val dialog: AlertDialogFragment, private val panel: ResultPanel, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(obj: Any?): Any? {
        dialog.dismissSafely()
        panel.showCostDialog(false)
        return Unit
    }
}

/** Long press on a fuel-cost result: kind 0 copies the trip cost, kind 1 the fuel amount. */
class LongClickListener2(private val panel: ResultPanel, private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val context = panel.context ?: return false
        copyResult(context, if (kind == 0) panel.tripCostText else panel.fuelNeededText)
        return true
    }
}

/** After a share of the fuel-cost results: logs the share event, as the loan screen does. */
class FT0(private val panel: ResultPanel) : () -> Unit {
    override fun invoke() {
        panel.context?.let { FirebaseAnalytics.getInstance(it).logEvent("user_action_share_fcs", null) }
    }
}

/** The options menu's "clear all" confirmation (MenuDispatcher kind 13). */
typealias FuelCostListener = DismissCallback
