/*
 * Opens a single-choice picker when the view is clicked, titled with the fragment's
 * lunarInputLabel, listing labels and with the item at selectedIndex checked. The choice goes to
 * an OrderSaveListener that receives the same selectedIndex and resultHolder refs. The selection
 * state therefore lives in those mutable holders and is shared across clicks rather than returned.
 */
package app.calculator.ui

import android.view.View
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.DLCalculatorActivity

class ChoiceDialogClickListener(
    val firstView: CSVAutoSizeTextView,
    val secondView: CSVAutoSizeTextView,
    val thirdView: CSVAutoSizeTextView,
    val selectedIndex: kotlin.jvm.internal.Ref.IntRef,
    val resultHolder: kotlin.jvm.internal.Ref.ObjectRef<String>,
    val fragment: LunarCalendarFragment,
    val labels: Array<String>,
    val values: Array<String>
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The fragment must be attached: attachedContext is forced non-null here and cast to
        // DLCalculatorActivity below.
        val dialog = PickerDialogHelper.createPickerDialog(fragment.attachedContext!!)
        dialog.setTitle(fragment.lunarInputLabel)
        // The item at selectedIndex.element starts checked. OrderSaveListener takes values before
        // labels, the reverse of this class's constructor order.
        dialog.setSingleChoiceItems(
            labels, selectedIndex.element, OrderSaveListener(firstView, secondView, thirdView, selectedIndex, resultHolder, fragment, values, labels)
        )
        dialog.setNeutralButtonRes(android.R.string.cancel, null)
        dialog.showIn((fragment.attachedContext as DLCalculatorActivity).supportFragmentManager)
    }
}
