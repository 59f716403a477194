package app.calculator.ui

import android.content.Context
import android.widget.EditText
import callback.DialogAction
import com.braleria.dlcalculator.R

/**
 * Dialog callbacks merged by kind. Kind 8: cancel of the anniversary dialog (a: DateListFragment,
 * b and c: its fields), hides the keyboard and closes the dialog.
 */
class CancelListener2(private val a: Any?, private val b: Any?, private val c: Any?, private val kind: Int) : DialogAction {

    override fun invoke(p: Any?): Any? {
        when (kind) {
            // Kind 4: copyResult's choice (a: Context, b: text with grouping, c: without) gets the row key.
            4 -> {
                val context = a as Context
                val text = if (p == "WITH") b as String else c as String
                val clip = android.content.ClipData.newPlainText(context.getString(R.string.app_name), text)
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).setPrimaryClip(clip)
            }
            // Kind 12: the unit favourites' "add" (a: UnitConverterFragment) stores the current pair,
            // closes the list and shows it anew.
            12 -> {
                val fragment = a as UnitConverterFragment
                val db = app.calc.store.CalcDatabase(fragment.hostContext)
                db.openDatabase(1)
                db.insertUnitFavorite(fragment.fromUnit, fragment.toUnit)
                db.closeHelper()
                (p as AlertDialogFragment).dismissSafely()
                fragment.startBackgroundLoad()
            }
            8 -> {
                val context: Context? = (a as DateListFragment).hostContext
                context.hideKeyboard(b as EditText?, c as EditText?)
                (p as AlertDialogFragment).dismissSafely()
            }
        }
        return Unit
    }
}
