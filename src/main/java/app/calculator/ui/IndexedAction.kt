package app.calculator.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import callback.DialogAction

/**
 * Small actions of CalculatorUtils.kt, by kind. 0: the help ad's result, handed to the callback in [second].
 * 4: the update notes' "store" button: opens the app's store page and closes the dialog in [first].
 */
class IndexedAction(private val kind: Int, private val first: Any?, private val second: Any?) : DialogAction {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> (second as DialogAction?)?.invoke(arg)
            4 -> {
                (first as AlertDialogFragment).dismissSafely()
                val context = second as Context
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
                } catch (_: Exception) {
                }
            }
        }
        return Unit
    }
}

/** After the help ad: closes the waiting dialog and opens the help screen. */
class HelpAdCallback(private val dialog: LoadingDialog, private val context: Context, private val intent: Intent) : DialogAction {
    override fun invoke(arg: Any?): Any? {
        dialog.dismiss()
        context.startActivity(intent)
        return Unit
    }
}
