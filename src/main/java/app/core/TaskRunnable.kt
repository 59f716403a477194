package app.core

import android.os.Handler
import android.os.Looper
import android.widget.ListView
// Imports of the library kinds (material SideSheetBehavior, InMobi), which are left out of the build below.
/*
import com.google.android.material.sidesheet.SideSheetBehavior
import com.inmobi.media.D1_2
import com.inmobi.media.D5
import com.inmobi.media.s1_2
import com.inmobi.media.u_2
import com.inmobi.media.w5
*/
import actions.ActionRunnable
import app.calc.store.CalcDatabase
import app.calculator.ui.AlertDialogFragment
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.CurrencyScreen
import app.calculator.ui.DateEntry
import app.calculator.ui.DateListFragment
import app.calculator.ui.NormalFragment
import app.calculator.ui.RunnableWrapper
import app.calculator.ui.SettingEntry

/**
 * kind selects the action run performs; target must be of the type that branch casts to, or run
 * throws ClassCastException.
 */
class TaskRunnable : Runnable {
    @JvmField val kind: Int
    @JvmField val arg: Int
    @JvmField val target: Any?

    // The InMobi kind 8's constructor, left out of the build with that kind.
    /*
    constructor(`val`: Int, target: s1_2) {
        kind = 8
        arg = `val`
        this.target = target
    }
    */

    constructor(target: Any?, arg: Int, type: Int) {
        this.kind = type
        this.target = target
        this.arg = arg
    }

    override fun run() {
        when (kind) {
            // Kinds 0 and 1 are library internals (core CallbackWithHandler, material SideSheetBehavior,
            // neither public nor in the build's material 1.4.0; no app caller): left out of the build.
            /*
            0 -> {
                (target as FontLoadCallback).onFontRetrievalFailed(arg)
            }

            1 -> {
                SideSheetBehavior.b(target as SideSheetBehavior?, arg)
            }
            */

            2 -> {
                val dialogFragmentListener: AlertDialogFragment =
                    target as AlertDialogFragment
                val listView: ListView? = dialogFragmentListener.listView
                // Selects the row two above arg, never below 0; arg 1 gives 0, arg 5 gives 3.
                listView?.setSelection((arg - 2).coerceAtLeast(0))
            }

            // Rows are read on the calling thread; the resulting list is handed on through
            // ActionRunnable on the main thread.
            3 -> {
                val dateListScreen = target as DateListFragment
                val context = dateListScreen.hostContext
                val dbHelper = CalcDatabase(context)
                dbHelper.openDatabase(0)
                val dates = ArrayList<DateEntry>()
                val cursor = dbHelper.queryAnniversaries()
                val rowCount = cursor.getCount()
                for (i in 0..<rowCount) {
                    // A missing column yields id 0 or an empty name instead of failing.
                    val idColumnIndex = cursor.getColumnIndex("a_id")
                    val id = if (idColumnIndex < 0) 0L else cursor.getLong(idColumnIndex)
                    val nameColumnIndex = cursor.getColumnIndex("a_name")
                    val name = if (nameColumnIndex < 0) "" else cursor.getString(nameColumnIndex)
                    dates.add(DateEntry(id, name))
                    cursor.moveToNext()
                }
                // Cursor and helper are closed before the hand-off, so only the collected entries
                // leave this method.
                cursor.close()
                dbHelper.closeHelper()
                val runnable = ActionRunnable(
                    dateListScreen,
                    dates,
                    arg,
                    2
                )
                // myLooper is null on a thread without a looper, which then posts to the main
                // thread like any other background thread.
                val looper: Looper? = Looper.myLooper()
                val currentIsMain = looper == Looper.getMainLooper()
                if (currentIsMain) {
                    runnable.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(runnable, 0))
                }
            }

            // Same flow as kind 3, reading the g_ columns and passing 4 to ActionRunnable.
            4 -> {
                val currencyDialog = target as CurrencyScreen
                val context = currencyDialog.hostContext
                val dbHelper = CalcDatabase(context)
                dbHelper.openDatabase(0)
                val dates = ArrayList<DateEntry>()
                val cursor = dbHelper.queryGpaRecords()
                val rowCount = cursor.getCount()
                var i = 0
                while (i < rowCount) {
                    val idColumnIndex = cursor.getColumnIndex("g_id")
                    val id = if (idColumnIndex < 0) 0L else cursor.getLong(idColumnIndex)
                    val nameColumnIndex = cursor.getColumnIndex("g_name")
                    val name = if (nameColumnIndex < 0) "" else cursor.getString(nameColumnIndex)
                    dates.add(DateEntry(id, name))
                    cursor.moveToNext()
                    i++
                }
                cursor.close()
                dbHelper.closeHelper()
                val runnable = ActionRunnable(
                    currencyDialog,
                    dates,
                    arg,
                    4
                )
                val looper: Looper? = Looper.myLooper()
                val currentIsMain = looper == Looper.getMainLooper()
                if (currentIsMain) {
                    runnable.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(runnable, 0))
                }
            }

            5 -> {
                val normalScreen = target as NormalFragment
                val context = normalScreen.getContext()
                // arg is stored as its decimal string under "NormalDecimalPlaces".
                val entry = SettingEntry(
                    "NormalDecimalPlaces", arg.toString()
                )
                CalculatorUtils2.savePreferences(context, entry)
            }

            // Kinds 6 to else are InMobi SDK internals (no public API, no app caller): left out of the build.
            /*
            6 -> {
                D1_2.x(target as D1_2, arg)
            }

            7 -> {
                D5.a(target as D5, arg)
            }

            8 -> {
                u_2.b(arg, target as s1_2)
            }

            else -> {
                w5.a(target as w5, arg)
            }
            */
        }
    }
}
