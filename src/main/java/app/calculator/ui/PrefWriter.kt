/*
 * Saves one string preference chosen by kind, then runs a PreferenceSaveTask on the main thread.
 * The task runs directly when already on the main thread; otherwise it is posted to a main-looper
 * Handler.
 */
package app.calculator.ui

import android.os.Handler
import android.os.Looper

class PrefWriter(
  val store: MileageFragment,
  val value: String,
  val kind: Int
) : Runnable {
  override fun run() {
    when (kind) {
      0 -> {
        // When prefs is null nothing is saved, but the follow-up task still runs.
        store.prefs?.edit()?.putString(store.keyAfter, value)?.apply()
        PreferenceSaveTask(store, 0).onMainLooper()
      }
      1 -> {
        store.prefs?.edit()
          ?.putString(store.keyAmount, value)
          ?.putString(store.keyAmountUnit, store.amountDialogIndex.toString())
          ?.apply()
        PreferenceSaveTask(store, 3).onMainLooper()
      }
      else -> {
        store.prefs?.edit()?.putString(store.keyLevel, value)?.apply()
        PreferenceSaveTask(store, 1).onMainLooper()
      }
    }
  }

  private fun Runnable.onMainLooper() {
    if (Looper.myLooper() == Looper.getMainLooper())
      this.run()
    else
      Handler(Looper.getMainLooper()).post { this@onMainLooper.run() }
  }
}
