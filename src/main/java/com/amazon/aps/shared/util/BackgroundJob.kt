package com.amazon.aps.shared.util

import android.os.Handler
import android.os.Looper
import app.calc.store.CalcDatabase
import app.calculator.ui.AlertDialogFragment
import app.calculator.ui.LocaleHelper
import app.calculator.ui.UnitConverterFragment
import kotlin.jvm.internal.Ref

/**
 * The app's own background jobs (R8 placed them under this package name); run on a worker
 * thread. Kind 8 fetches the currency rates: the start step runs on the main thread, then the
 * result (null on failure) goes to the callback there. Kind 10 deletes a unit favourite pair,
 * then closes both dialogs and reopens the favourites.
 */
class BackgroundJob(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        val handler = Handler(Looper.getMainLooper())
        when (kind) {
            8 -> {
                @Suppress("UNCHECKED_CAST")
                val start = third as () -> Unit
                handler.post { start() }
                val snapshot = try {
                    (first as LocaleHelper).fetchRates(second as String)
                } catch (e: Exception) {
                    null
                }
                @Suppress("UNCHECKED_CAST")
                val callback = fourth as (Any?) -> Unit
                handler.post { callback(snapshot) }
            }
            else -> {
                val fragment = first as UnitConverterFragment
                val db = CalcDatabase(fragment.hostContext)
                db.openDatabase(1)
                db.deleteUnitFavorite((second as Ref.LongRef).element)
                db.closeHelper()
                handler.post {
                    (third as AlertDialogFragment).dismissSafely()
                    (fourth as AlertDialogFragment).dismissSafely()
                    fragment.startBackgroundLoad()
                }
            }
        }
    }
}
