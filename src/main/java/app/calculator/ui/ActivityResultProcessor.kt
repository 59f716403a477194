package app.calculator.ui

import android.app.Activity
import android.content.Intent
import com.braleria.dlcalculator.DLCalculatorActivity

/** Results of the main screen's launchers: 1 the exit screen, 2 the consent screen. */
object ActivityResultProcessor {
    @JvmStatic
    fun process(activity: DLCalculatorActivity, kind: Int, resultCode: Int, data: Intent?) {
        when (kind) {
            // OK leaves the app; otherwise the user came back from the exit ad, so a back press
            // within the next minute leaves at once.
            1 -> if (resultCode == Activity.RESULT_OK) activity.finishAffinity() else activity.lastAdTime = System.currentTimeMillis()
            else -> DLCalculatorActivity.refreshAfterConsent(activity)
        }
    }
}
