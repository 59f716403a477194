package app.calculator.ui

import android.widget.EditText
import callback.DialogAction

/** OK of the anniversary dialog: saves the record on a worker (DatabaseWriteTask mode 0). */
class DateOkListener(
    private val titleInput: EditText,
    private val noteInput: EditText,
    private val fragment: DateListFragment,
    private val state: EditorState,
    private val position: Int,
    private val isNew: Boolean
) : DialogAction {

    override fun invoke(p: Any?): Any? {
        fragment.hostContext.hideKeyboard(titleInput, noteInput)
        Thread(DatabaseWriteTask(fragment, position, isNew, titleInput.text.toString().trim(), state,
            noteInput.text.toString().trim(), p as AlertDialogFragment)).start()
        return Unit
    }
}
