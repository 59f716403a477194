package core

import android.app.Activity
import app.calculator.ui.PickerDialogHelper
import com.braleria.dlcalculator.R

object ActivityUtils {
    /** Asks before leaving the app; OK closes every activity of the task. */
    @JvmStatic
    fun showExitDialog(activity: Activity) {
        val dialog = PickerDialogHelper.createColorDialog(activity)
        dialog.setTitleRes(R.string.app_name)
        dialog.setMessageRes(R.string.app_exit_msg)
        dialog.setPositiveButtonRes(android.R.string.ok) { activity.finishAffinity(); null }
        dialog.setNeutralButtonRes(android.R.string.cancel, null)
        dialog.showFromContext(activity)
    }
}
