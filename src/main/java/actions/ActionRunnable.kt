/*
 * Packs a target object, a payload, a position and an integer kind into one Runnable, so one class
 * can carry several unrelated UI actions; run switches on kind and casts target and data to what
 * that branch expects. Kinds 2, 4 and 6 open a drag-to-reorder dialog over a string list for three
 * screens. Kind 3 deletes a stored row, kind 5 writes counter preferences and kind 7 saves a
 * number-format setting. Each of those three then refreshes its screen on the main thread, running
 * inline when already there and posting otherwise.
 */
package actions

import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import app.calc.store.CalcDatabase
import app.calculator.ui.AlertDialogFragment
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.CallbackDispatcher
import app.calculator.ui.CancelListener
import app.calculator.ui.CounterHolder
import app.calculator.ui.CurrencyScreen
import app.calculator.ui.CycleRefreshTask
import app.calculator.ui.DateListFragment
import app.calculator.ui.DragController
import app.calculator.ui.DropListener
import app.calculator.ui.HelpScreen
import app.calculator.ui.PickerDialogHelper
import app.calculator.ui.RefreshRunnable
import app.calculator.ui.ResultItem
import app.calculator.ui.RunnableWrapper
import app.calculator.ui.SettingEntry
import app.calculator.ui.SettingsTask
import app.calculator.ui.ThemedItemAdapter
import app.calculator.ui.TimeZonePickerFragment
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.CSVReorderListView
import com.braleria.dlcalculator.R
// Imports of the library kinds (InMobi, androidx.browser), which are left out of the build below.
/*
import com.inmobi.media.y1_2
import com.inmobi.media.ya
*/
import com.ironsource.sdk.controller.DialogActionDispatcher
import java.io.Serializable
import java.util.Locale
/*
import n.r_2
*/
import text.StringFormatter

/**
 * The fields are only read in run, so a target or data of the wrong type for the chosen kind fails
 * there with a ClassCastException, not at construction.
 */
class ActionRunnable(
    val target: Any?, val data: Any?, val position: Int,
    val kind: Int,
) : Runnable {

    /**
     * Takes position before data and forwards them in the primary order, so callers can use either
     * argument order.
     */
    constructor(target: Any?, position: Int, data: Any?, kind: Int) : this(target, data, position, kind)

    override fun run() {
        // A kind with no branch below falls through the when and does nothing.
        when (kind) {
            // Kinds 0 and 1 are library callbacks (an SDK event host, androidx.browser engagement
            // signals; no public API, no app caller): left out of the build.
            /*
            0 -> (target as EventHost).listener.onValueChanged(position, data as Serializable)

            1 -> (target as r_2).onGreatestScrollPercentageIncreased(position, data as Bundle)
            */

            2 -> {
                // Kind 2: target is the date list screen and data its string list; the same list
                // object goes to the adapter and to the OK callback.
                val self = target as DateListFragment
                @Suppress("UNCHECKED_CAST")
                val list = data as ArrayList<String>
                val adapter = ThemedItemAdapter(self.context, list)
                val root = LayoutInflater.from(self.requireContext())
                // Inflated with the fragment view's parent for layout params but not attached;
                // requireView and requireContext throw if the fragment has no view or context yet.
                val container = root.inflate(
                    R.layout.edit_listview,
                    self.requireView().parent as ViewGroup?,
                    false
                ) as LinearLayout
                val listView = container.findViewById<CSVReorderListView>(R.id.dlc_listview)
                // The drop listener gets a per-screen number: 2 here, 3 in kind 4 and 4 in kind 6.
                listView.setDropListener(DropListener(adapter, 2))
                // One DragController is installed as both float view manager and touch listener,
                // and its float color follows the screen's theme.
                val dragController = DragController(listView)
                dragController.floatBackgroundColor = CalculatorUtils2.getBaseColor(self.themeIndex)
                listView.setFloatViewManager(dragController)
                listView.setOnTouchListener(dragController)
                listView.setDragEnabled(true)
                listView.setAdapter(adapter)
                listView.setDivider(ColorDrawable(CalculatorUtils2.getTitleColor(self.themeIndex)))
                // Uses the helper's conversion of 0.75 with unit argument 1 when a context exists,
                // else 2.25; the value is truncated to Int and raised to at least 1, so 2.25 gives
                // 2 and anything under 1 gives 1.
                listView.setDividerHeight(
                    (if (self.context != null) SharedHelpers.dimensionToPx(
                        self.context!!,
                        1,
                        0.75f
                    ) else 2.25f).toInt().coerceAtLeast(1)
                )
                // Selects the average of the screen list's first visible row and position, capped
                // at the last row: first visible 4 and position 10 give 7, and with 5 rows that
                // becomes 4. self.listView must be non-null.
                listView.setSelection(
                    minOf(
                        (self.listView!!.firstVisiblePosition + position) / 2,
                        listView.count - 1
                    )
                )
                val dialogBuilder = PickerDialogHelper.createPickerDialog(self.context!!)
                dialogBuilder.setDismissOptions(true, false)
                dialogBuilder.setTitleRes(R.string.limit_repeat)
                // The left icon's handler is a DialogActionDispatcher with code 10 here and 11 in
                // kind 4.
                dialogBuilder.setLeftIcon(R.drawable.button_refresh_ll, DialogActionDispatcher(self, 10))
                dialogBuilder.setCustomView(container)
                // OK hands the list to CallbackDispatcher with code 7 here, 10 in kind 4 and 21 in
                // kind 6; cancel is given no listener.
                dialogBuilder.setPositiveButtonRes(
                    android.R.string.ok,
                    CallbackDispatcher(7, self, list)
                )
                dialogBuilder.setNeutralButtonRes(android.R.string.cancel, null)
                dialogBuilder.showFromContext(self.context)
            }

            3 -> {
                // Kind 3: position indexes the screen's items and must hold a ResultItem. Rows of
                // gpadatum whose g_id equals its id are deleted, and the helper is closed before
                // the refresh.
                val self = target as CurrencyScreen
                val db = CalcDatabase(self.context)
                db.openDatabase(1)
                val adapter = self.items!![position] as ResultItem
                val id = adapter.id
                // The helper's third field is used as the open database and must be non-null after
                // openDatabase(1).
                val listener = db.third as SQLiteDatabase?
                listener!!.delete("gpadatum", StringFormatter.format("g_id=\"", id, "\""), null)
                db.closeHelper()
                val runnable = CycleRefreshTask(data as AlertDialogFragment?, self, 3)
                // The refresh runs on the main thread, directly when already on it and otherwise
                // posted through a main-looper Handler, so run may be called from a background
                // thread; data is the dialog passed to it and may be null.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnable.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(runnable, 0))
                }
            }

            4 -> {
                // Kind 4 repeats kind 2 for the currency screen; only the drop listener, left icon
                // and OK callback codes differ.
                val self = target as CurrencyScreen
                @Suppress("UNCHECKED_CAST")
                val list = data as ArrayList<String>
                val adapter = ThemedItemAdapter(self.context, list)
                val root = LayoutInflater.from(self.requireContext())
                val container = root.inflate(
                    R.layout.edit_listview,
                    self.requireView().parent as ViewGroup?,
                    false
                ) as LinearLayout
                val listView = container.findViewById<CSVReorderListView>(R.id.dlc_listview)
                listView.setDropListener(DropListener(adapter, 3))
                val dragController = DragController(listView)
                dragController.floatBackgroundColor = CalculatorUtils2.getBaseColor(self.themeIndex)
                listView.setFloatViewManager(dragController)
                listView.setOnTouchListener(dragController)
                listView.setDragEnabled(true)
                listView.setAdapter(adapter)
                listView.setDivider(ColorDrawable(CalculatorUtils2.getTitleColor(self.themeIndex)))
                listView.setDividerHeight(
                    (if (self.context != null) SharedHelpers.dimensionToPx(
                        self.context!!,
                        1,
                        0.75f
                    ) else 2.25f).toInt().coerceAtLeast(1)
                )
                listView.setSelection(
                    minOf(
                        (self.listView!!.firstVisiblePosition + position) / 2,
                        listView.count - 1
                    )
                )
                val dialogBuilder = PickerDialogHelper.createPickerDialog(self.context!!)
                dialogBuilder.setDismissOptions(true, false)
                dialogBuilder.setTitleRes(R.string.limit_repeat)
                dialogBuilder.setLeftIcon(R.drawable.button_refresh_ll, DialogActionDispatcher(self, 11))
                dialogBuilder.setCustomView(container)
                dialogBuilder.setPositiveButtonRes(
                    android.R.string.ok,
                    CallbackDispatcher(10, self, list)
                )
                dialogBuilder.setNeutralButtonRes(android.R.string.cancel, null)
                dialogBuilder.showFromContext(self.context)
            }

            5 -> {
                // Kind 5: position is stored as the count text, formatted with Locale.US so the
                // digits stay ASCII in every locale (42 becomes "42"); data is stored under the
                // data key and may be null.
                val self = target as CounterHolder
                val prefs = self.prefs
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the refresh below already sees the new values.
                prefs!!.edit().putString(self.countKey, String.format(Locale.US, "%d", position))
                    .putString(self.dataKey, data as String?)
                    .putString(self.timeKey, self.timeValue).apply()
                val runnableTask = RefreshRunnable(self, 3)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnableTask.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(runnableTask, 0))
                }
            }

            6 -> {
                // Kind 6 is the same list dialog for the time zone screen, which reads its theme
                // from themeId and its visible list from zoneList; its left icon uses a
                // CancelListener.
                val self = target as TimeZonePickerFragment
                @Suppress("UNCHECKED_CAST")
                val list = data as ArrayList<String>
                val adapter = ThemedItemAdapter(self.context, list)
                val root = LayoutInflater.from(self.requireContext())
                val container = root.inflate(
                    R.layout.edit_listview,
                    self.requireView().parent as ViewGroup?,
                    false
                ) as LinearLayout
                val listView = container.findViewById<CSVReorderListView>(R.id.dlc_listview)
                listView.setDropListener(DropListener(adapter, 4))
                val dragController = DragController(listView)
                dragController.floatBackgroundColor = CalculatorUtils2.getBaseColor(self.themeId)
                listView.setFloatViewManager(dragController)
                listView.setOnTouchListener(dragController)
                listView.setDragEnabled(true)
                listView.setAdapter(adapter)
                listView.setDivider(ColorDrawable(CalculatorUtils2.getTitleColor(self.themeId)))
                listView.setDividerHeight(
                    (if (self.context != null) SharedHelpers.dimensionToPx(
                        self.context!!,
                        1,
                        0.75f
                    ) else 2.25f).toInt().coerceAtLeast(1)
                )
                listView.setSelection(
                    minOf(
                        (self.zoneList!!.firstVisiblePosition + position) / 2,
                        listView.count - 1
                    )
                )
                val dialogBuilder = PickerDialogHelper.createPickerDialog(self.context!!)
                dialogBuilder.setDismissOptions(true, false)
                dialogBuilder.setTitleRes(R.string.limit_repeat)
                dialogBuilder.setLeftIcon(R.drawable.button_refresh_ll, CancelListener(self, 0))
                dialogBuilder.setCustomView(container)
                dialogBuilder.setPositiveButtonRes(
                    android.R.string.ok,
                    CallbackDispatcher(21, self, list)
                )
                dialogBuilder.setNeutralButtonRes(android.R.string.cancel, null)
                dialogBuilder.showFromContext(self.context)
            }

            7 -> {
                // Kind 7: data must be an Array<String> and position an index into it. Position 1
                // of ["a", "b"] saves "b" under dlcNumberFormat, and an out-of-range position
                // throws before anything is saved.
                val self = target as HelpScreen
                val context = self.context
                CalculatorUtils2.savePreferences(
                    context,
                    SettingEntry(
                        "dlcNumberFormat", (data as Array<String>)[position]
                    )
                )
                // SettingsTask then runs on the main thread by the same inline-or-post rule.
                val runnableTask = SettingsTask(self, 2)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnableTask.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(runnableTask, 0))
                }
            }

            // The else kind is an InMobi SDK internal (no public API, no app caller): left out of the build.
            /*
            else -> y1_2.a(target as y1_2, data as ya?, position)
            */
        }
    }

}
