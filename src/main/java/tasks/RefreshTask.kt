package tasks

import androidx.constraintlayout.widget.ThemeAndScreenState

/** Kind 4: the calculator list was saved, so the main screen reloads the drawer on its next resume. */
class RefreshTask(val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            4 -> ThemeAndScreenState.calculatorListChanged = true
        }
    }
}
