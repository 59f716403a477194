package app.calculator.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

/** Done on the anniversary dialog's title (kind 0) or note (kind 1) field hides the keyboard. */
class EditorActionListener(private val fragment: DateListFragment, private val field: EditText, private val kind: Int) :
    TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        fragment.hostContext.hideKeyboard(field)
        return true
    }
}
