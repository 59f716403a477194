package app.calculator.ui

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager

/**
 * The progress dialog (also called Reader2, DialogHelper and LoadingIndicator): a spinner and [message] in a
 * dialog that the user cannot close. The last argument is the call sites' flag word and selects nothing.
 */
class LoadingDialog(
    private val context: Context?,
    @Suppress("UNUSED_PARAMETER") owner: Any?,
    private val message: String?,
    @Suppress("UNUSED_PARAMETER") flags: Int
) {
    private var builder: AlertDialogFragment? = null

    /** The dialog, built on first use. */
    fun getBuilder(): AlertDialogFragment {
        builder?.let { return it }
        val ctx = context!!
        val theme = CalculatorUtils2.getThemeIndex(ctx)
        val padding = (24 * ctx.resources.displayMetrics.density).toInt()
        val row = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(ctx))
            addView(TextView(ctx).apply {
                text = message
                setTextColor(CalculatorUtils2.getTextColorForTheme(theme, true))
                setPaddingRelative(padding, 0, 0, 0)
            })
        }
        val dialog = createColorDialog(ctx)
        dialog.setDismissOptions(false, false)
        dialog.setCustomView(row)
        builder = dialog
        return dialog
    }

    fun show(context: Context?) = getBuilder().showFromContext(context ?: this.context)
    fun show(fragmentManager: FragmentManager) = getBuilder().showIn(fragmentManager)
    fun initialize(context: Context?) = show(context)
    fun load() = show(context)

    fun dismiss() = builder?.dismissSafely()
    fun hide() = dismiss()
    /** The help screen's ad arrived (or failed): the wait is over. */
    fun onAdsLoaded() = dismiss()
}

typealias Reader2 = LoadingDialog
typealias DialogHelper = LoadingDialog
typealias LoadingIndicator = LoadingDialog
