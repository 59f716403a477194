/*
 * Handles clicks on a fuel cost result panel, with the action chosen by a mode fixed at
 * construction. Mode 0 shares a text summary of five labelled values, but only once distance, fuel
 * efficiency and fuel cost are all non-zero. Other modes open the input dialog for the tapped row.
 */
package app.calculator.ui

import android.view.View
import com.braleria.dlcalculator.R
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import java.util.Locale

class ResultClickListener2(val engine: ResultPanel, val mode: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        val b = engine
        when(mode){
            0 -> { // Share results
                if (b.distance != 0.0 && b.fuelEfficiency != 0.0 && b.fuelCost != 0.0) {

                    val shareSb = StringBuilder()
                    // Falls back to the default locale when the panel has no context or the lookup
                    // gives null.
                    val locale = b.context?.let { SharedHelpers.getLocale(it, 0) }
                        ?: Locale.getDefault()
                    val lang = locale.language
                    // Japanese and Chinese get a full-width colon with no spaces; other languages
                    // get " : ", e.g. "Distance : 120 km".
                    val language = if (lang == "ja" || lang == "zh") "：" else " : "
                    shareSb.append(b.label1?.text).append(language)
                    shareSb.append(b.distanceView?.text).append("\n")
                    shareSb.append(b.label2?.text).append(language)
                    shareSb.append(b.fuelEffView?.text).append("\n")
                    shareSb.append(b.label3?.text).append(language)
                    shareSb.append(b.costView?.text).append("\n\n")
                    shareSb.append(b.label4?.text).append(language)
                    shareSb.append(b.resultFuelView?.text).append("\n")
                    shareSb.append(b.label5?.text).append(language)
                    // The final value is trimmed so the shared text ends without trailing spaces.
                    shareSb.append(b.resultCostView?.text.toString().trim())

                    val sharePrefName = PickerDialogHelper.getPrefString(b.context!!, "FCS")
                    CalculatorUtils.showShareDialog(b.context, sharePrefName, shareSb.toString(), false, FT0(b))
                }
                return
            }

            else -> { // Open the input dialog of the tapped row
                when (view.id) {
                    R.id.fuelEffLayouts -> b.showFuelEffDialog(true)
                    R.id.costLayout -> b.showCostDialog(true)
                    // When all three values are already set, a tap on these rows does nothing.
                    R.id.fuelCostLayout, R.id.resultLayout -> {
                        // Ask for the first value that is still missing
                        if (b.distance == 0.0) {
                            b.showDistanceDialog()
                        } else if (b.fuelEfficiency == 0.0) {
                            b.showFuelEffDialog(true)
                        } else if (b.fuelCost == 0.0) {
                            b.showCostDialog(true)
                        }
                    }
                    R.id.distLayout -> b.showDistanceDialog()
                }
            }


        } //when end
    } //onclick end
} //class end
