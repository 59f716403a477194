package app.calculator.ui

import callback.ItemClickListener
import com.braleria.dlcalculator.CSVAutoSizeTextView
import kotlin.jvm.internal.Ref

/**
 * The era-year choice of the era date entry: keeps the chosen index and its Gregorian year and
 * shows the era label in the era field (thirdView).
 */
class OrderSaveListener(
    private val firstView: CSVAutoSizeTextView,
    private val secondView: CSVAutoSizeTextView,
    private val thirdView: CSVAutoSizeTextView,
    private val selectedIndex: Ref.IntRef,
    private val resultHolder: Ref.ObjectRef<String>,
    private val fragment: LunarCalendarFragment,
    private val values: Array<String>,
    private val labels: Array<String>
) : ItemClickListener {

    override fun invoke(dialog: Any?, position: Any?): Any? {
        val index = position as Int
        selectedIndex.element = index
        resultHolder.element = values[index]
        thirdView.text = labels[index]
        (dialog as AlertDialogFragment).dismissSafely()
        return Unit
    }
}
