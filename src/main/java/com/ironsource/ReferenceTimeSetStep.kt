package com.ironsource

import app.calculator.ui.AlertDialogFragment
import app.calculator.ui.TimeZonePickerFragment

/**
 * The app's own main-thread step after the world-time reference time is set (R8 placed it under
 * this package name). Kind 1: a picked time becomes the reference time; the picker is closed and
 * the list redrawn.
 */
class ReferenceTimeSetStep(
    private val target: Any?,
    private val millis: Long,
    private val dialog: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            else -> {
                val fragment = target as TimeZonePickerFragment
                // DispatchRunnable2 kind 10 has already cleared searching when the time is now.
                if (fragment.searching) {
                    fragment.pressStartTime = millis
                }
                (dialog as AlertDialogFragment).dismissSafely()
                fragment.refreshList()
            }
        }
    }
}
