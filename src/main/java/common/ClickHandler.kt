package common

import android.view.View
import app.calculator.ui.CalculatorUtils
import com.braleria.dlcalculator.ActivityGetPremium

/** Click listener of the app's screens, chosen by kind. Kind 0: the premium screen's purchase button. */
class ClickHandler(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val activity = target as ActivityGetPremium
                if (v === activity.purchaseButton) CalculatorUtils.showRemoveAds(activity, true)
            }
        }
    }
}
