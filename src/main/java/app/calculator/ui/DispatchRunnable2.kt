/*
 * A single Runnable carries an integer kind and three untyped references, and run() casts those
 * references in a different way for each kind to do one UI or storage task for the calculator
 * screens. The kinds rebuild and filter a searchable candidate list, delete or renumber saved rows
 * in CalcDatabase, save mileage preferences, record an ovulation cycle, add a time zone and build
 * a unit list dialog. Most database kinds close the helper and then hand a follow-up task to the
 * main looper. Kind 2 chains to kind 1, and kind 11 chains to kind 12, by building new instances
 * of this class.
 */
package app.calculator.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import app.calc.store.CalcDatabase
import com.braleria.dlcalculator.R
// Imports of the InMobi kinds, which are left out of the build below.
/*
import t3.DialogAction

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.media.E0_2
import com.inmobi.media.Lb
import com.inmobi.media.N7
import com.inmobi.media.Qb
import com.inmobi.media.T7
import com.inmobi.media.V1_2
import com.inmobi.media.b2_2
import com.inmobi.media.ea
import com.inmobi.media.h6
import com.inmobi.media.hd
import com.inmobi.media.rc
import com.inmobi.media.uc
import com.inmobi.media.w5
import com.inmobi.media.ya
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
*/

import java.util.Calendar
import java.util.TimeZone

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

import org.json.JSONObject

class DispatchRunnable2 : Runnable {
    /**
     * Picks the branch in run(). Owner, secondary and payload are cast to different types in each
     * branch, so the caller must supply exactly the types that the chosen kind expects.
     */
    @JvmField val kind: Int
    @JvmField val owner: Any?
    @JvmField val secondary: Any?
    @JvmField val payload: Any?

    /** The trailing flag is not used. */
    @Suppress("UNUSED_PARAMETER")
    constructor(kind: Int, owner: Any?, secondary: Any?, payload: Any?, unusedFlag: Boolean) {
        this.kind = kind
        this.owner = owner
        this.secondary = secondary
        this.payload = payload
    }

    /**
     * The argument order differs from the other constructor: payload comes before secondary, and
     * kind comes last. Kinds 2 and 11 use this form to build their follow-up tasks.
     */
    constructor(owner: Any?, payload: Any?, secondary: Any?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.payload = payload
        this.secondary = secondary
    }

    /**
     * The fields are read into locals once, and every branch casts those locals. A wrong type for
     * a kind fails with a ClassCastException when the task runs, not when it is built.
     */
    override fun run() {
        val captured1 = owner
        val captured2 = secondary
        val captured3 = payload
        when (kind) {
            0 -> {
                // Kind 0 empties the candidate cache and dismisses the dialog before populate
                // rebuilds the list from the context.
                val ab = captured1 as AlertBuilder
                ab.candidates.clear()
                (captured3 as AlertDialogFragment).dismissSafely()
                ab.populate(captured2 as Context)
                return
            }

            1 -> {
                val ab = captured1 as AlertBuilder
                // Kind 1 replaces the shown list in place, so the adapter keeps the same backing
                // list, and then refreshes it. Kind 2 makes sure this branch runs on the main
                // looper.
                ab.filtered.clear()
                ab.filtered.addAll(captured3 as ArrayList<Candidate>)
                val adapter = ab.adapter
                if (adapter != null) {
                    adapter.notifyDataSetChanged()
                }
                // The callback is optional, so a null secondary just skips the notification.
                val callback3 = captured2 as Callback2?
                if (callback3 != null) {
                    callback3.invoke()
                }
            }

            2 -> {
                val filtered2 = java.util.ArrayList<Candidate>()
                val filtered3 = java.util.ArrayList<Candidate>()
                val ab = captured1 as AlertBuilder
                // Candidates are loaded only when the cache is empty, so a cache that kind 0 has
                // just cleared is filled again here.
                if (ab.candidates.size == 0) {
                    ab.loadCandidates(captured2 as Context)
                }
                // Map full-width currency signs to their regular forms
                var normalized = ab.query
                normalized = normalized.replace("\uFFE1", "£")
                normalized = normalized.replace("\uFFE6", "₩")
                normalized = normalized.replace("\uFFE5", "¥")
                val trimmedQuery = normalized.trim()

                // Each candidate whose searchKey matches the trimmed query gets its localeMatch
                // flag set when its text equals the builder's language.
                val iterator = ab.candidates.iterator()
                while (iterator.hasNext()) {
                    val candidate = iterator.next() as Candidate
                    val matchKeys = arrayOf(candidate.searchKey)
                    if (AppUtils.matchesTokens(trimmedQuery, false, *matchKeys)) {
                        val key = candidate.text
                        candidate.localeMatch = key == ab.language
                        // Candidates that pass matchesSelection go to the front bucket. The rest
                        // are kept only when the raw, untrimmed query is non-empty, so a query of
                        // one space (length 1) still keeps them even though the trimmed query is
                        // empty.
                        if (ab.matchesSelection(key)) {
                            filtered2.add(candidate)
                        } else if (ab.query.length > 0) {
                            filtered3.add(candidate)
                        }
                    }
                }

                // Appending the second bucket puts the selected matches first. For example,
                // buckets [A] and [B, C] give the order A, B, C.
                filtered2.addAll(filtered3)

                val target = captured3 as Callback2?

                val task = DispatchRunnable2(ab, filtered2, target, 1)
                // When this already runs on the main thread, the list update happens at once.
                // Otherwise it is posted there, wrapped in RunnableWrapper.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(task, 0))
                }
            }

            3 -> {
                val reader = captured1 as Reader2
                reader.load()
                val adId = AppUtils.encodedIds
                // The ad unit name is the fixed prefix plus the payload string, so a payload of
                // "main" gives "user_ad_interstitial_main".
                val adUnit = "user_ad_interstitial_" + (captured3 as String)
                AppUtils.showInterstitialAd(captured2 as Context, adUnit)
            }

            4 -> {
                val handler = Handler(Looper.getMainLooper())
                val fragment = captured1 as DateListFragment
                val ctx = fragment.context
                val db = CalcDatabase(ctx)
                db.openDatabase(1)
                val row = captured2 as AnniversaryRecord
                // The row is removed from anniversarydatum by matching a_id to the record's id,
                // and the helper is closed before the UI refresh.
                db.third!!.delete("anniversarydatum", "a_id=\"" + row.id + "\"", null)
                db.closeHelper()
                // This kind always posts the refresh to the main looper, even when it already runs
                // there, so the refresh runs after the current message.
                handler.post(CacheRefreshTask(captured3 as AlertDialogFragment, fragment, 1))
            }

            5 -> {
                val fragment = captured1 as DateListFragment
                val ctx = fragment.context
                val db = CalcDatabase(ctx)
                db.openDatabase(1)
                @Suppress("UNCHECKED_CAST")
                val entries = captured2 as ArrayList<*>
                db.beginTransaction2()
                try {
                    // Sort values are numbered from 1: the entry at index 0 gets sort 1 and the
                    // entry at index 2 gets sort 3.
                    var i = 0
                    val size = entries.size
                    while (i < size) {
                        i++
                        val entry = entries[i - 1] as DateEntry
                        db.updateAnniversarySort(i, entry.id)
                    }
                    // When any update throws, this call is skipped and the exception is swallowed.
                    // endTransaction2 still runs in the finally block.
                    db.setTransactionSuccessful2()
                } catch (_: Exception) {
                } finally {
                    db.endTransaction2()
                }
                db.closeHelper()

                // The refresh uses mode 2 and runs on the main thread, either at once or through a
                // post.
                val target = CacheRefreshTask(captured3 as AlertDialogFragment, fragment, 2)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    target.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(target, 0))
                }
            }

            6 -> {
                // Kind 6 renumbers GPA rows in the same 1-based way as kind 5, then runs
                // CycleRefreshTask in mode 4 on the main thread.
                val model = captured1 as AmountModel
                val ctx = model.context
                val db = CalcDatabase(ctx)
                db.openDatabase(1)
                @Suppress("UNCHECKED_CAST")
                val entries = captured2 as ArrayList<*>
                db.beginTransaction2()
                try {
                    var i = 0
                    val size = entries.size
                    while (i < size) {
                        i++
                        val entry = entries[i - 1] as DateEntry
                        db.updateGpaSort(i, entry.id)
                    }
                    db.setTransactionSuccessful2()
                } catch (_: Exception) {
                } finally {
                    db.endTransaction2()
                }
                db.closeHelper()

                val target = CycleRefreshTask(captured3 as AlertDialogFragment, model, 4)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    target.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(target, 0))
                }
            }

            7 -> {
                val fragment = captured1 as MileageFragment
                // The fragment's prefs must not be null here, because the !! throws otherwise.
                val prefs = fragment.prefs!!
                val editor = prefs.edit()
                if (editor != null) {
                    val beforeVal = captured3 as String?
                    val editor2 = editor.putString(fragment.keyBefore, beforeVal)
                    if (editor2 != null) {
                        val dbCode = fragment.levelDialogIndex.toString()
                        editor2.putString(fragment.keyDistUnit, dbCode)
                    }
                }
                // The stored after-mileage is cleared when it is below the value held in the
                // DoubleRef. For example, 1200 against 1500 writes an empty string.
                if (fragment.mileageAfter < (captured2 as Ref.DoubleRef).element && editor != null) {
                    val empty = ""
                    editor.putString(fragment.keyAfter, empty)
                }
                if (editor != null) {
                    // A single apply commits all staged keys at once, before the save task runs.
                    editor.apply()
                }

                // PreferenceSaveTask runs in mode 2 on the main thread after the preferences are
                // written.
                val saveTask = PreferenceSaveTask(fragment, 2)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    saveTask.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(saveTask, 0))
                }
            }

            8 -> {
                val target = Handler(Looper.getMainLooper())
                val fragment = captured1 as CalendarFragment
                val ctx = fragment.context
                val db = CalcDatabase(ctx)
                db.openDatabase(1)
                val baseCal = Calendar.getInstance()
                val endCal = Calendar.getInstance()
                val settings = captured2 as CycleSettings
                // Settings months are numbered from 1 and Calendar months from 0, so month 3
                // becomes index 2.
                endCal.set(settings.year, settings.month - 1, settings.day)
                val pivot = endCal.clone() as Calendar
                // The period end is the start plus periodLength − 1 days, with a minimum of 1 day.
                // A periodLength of 5 gives start + 4 days, and a periodLength of 1 still gives
                // start + 1 day.
                pivot.add(Calendar.DAY_OF_MONTH, Math.max(1, settings.periodLength - 1))

                // Update the latest cycle entry when it is close enough, otherwise add a new one
                val cursor = db.queryOvulationPeriods()
                val rowCount = cursor!!.count
                // With no stored cycles, the new start and end dates are inserted directly,
                // formatted with the US locale.
                if (rowCount == 0) {
                    val locale = java.util.Locale.US
                    db.insertOvulationPeriod(
                        CalculatorUtils.formatDate(locale, settings.year, settings.month, settings.day),
                        CalculatorUtils.formatDate(locale, pivot.get(Calendar.YEAR), pivot.get(Calendar.MONTH) + 1, pivot.get(Calendar.DAY_OF_MONTH))
                    )
                } else {
                    val oIdStr = CalculatorUtils.getColumnString(cursor, "o_id")
                    val oId = CalculatorUtils.parseLongOrZero(oIdStr)

                    val startDate = CalculatorUtils.getColumnString(cursor, "o_datea")
                    val dateParts = CalculatorUtils.splitToArray(startDate, '-', 3, false)
                    // Parts that cannot be parsed fall back to year 2015, month 1 and day 1.
                    val year0 = CalculatorUtils.parseIntOrDefault(dateParts[0], 2015)
                    val month0 = CalculatorUtils.parseIntOrDefault(dateParts[1], 1)
                    val day0 = CalculatorUtils.parseIntOrDefault(dateParts[2], 1)
                    baseCal.set(year0, month0 - 1, day0)

                    // The fragment's cellSize serves as the minimum gap in days between cycle
                    // starts.
                    val minPeriod = fragment.cellSize
                    val mode = java.util.concurrent.TimeUnit.DAYS.toMillis(1L)
                    // The stored row is updated when the new start is within cycleLength −
                    // cellSize days of it in either direction. With cycleLength 28 and cellSize 5,
                    // a gap of 20 days updates the row.
                    if (oId == 0L || Math.abs(baseCal.timeInMillis - endCal.timeInMillis) > mode * (settings.cycleLength - minPeriod)) {
                        val delta = endCal.timeInMillis - baseCal.timeInMillis
                        val cycleMs = mode * settings.cycleLength
                        val minMs = mode * minPeriod
                        // Otherwise a new row is added only when the new start falls at least
                        // minPeriod and less than cycleLength days after the stored one. With 28
                        // and 5, a gap of 25 days inserts a row, while 30 days, or any earlier
                        // date, changes nothing.
                        if (delta >= minMs && delta < cycleMs) {
                            val locale = java.util.Locale.US
                            db.insertOvulationPeriod(
                                CalculatorUtils.formatDate(locale, settings.year, settings.month, settings.day),
                                CalculatorUtils.formatDate(locale, pivot.get(Calendar.YEAR), pivot.get(Calendar.MONTH) + 1, pivot.get(Calendar.DAY_OF_MONTH))
                            )
                        }
                    } else {
                        val locale = java.util.Locale.US
                        db.updateOvulationDates(
                            CalculatorUtils.formatDate(locale, settings.year, settings.month, settings.day),
                            oId,
                            CalculatorUtils.formatDate(locale, pivot.get(Calendar.YEAR), pivot.get(Calendar.MONTH) + 1, pivot.get(Calendar.DAY_OF_MONTH))
                        )
                    }
                }
                cursor.close()
                db.closeHelper()

                val saveCtx = fragment.context
                // Five settings are saved in one call. The alarm time is zero-padded, so hour 7
                // and minute 5 become "07:05".
                val entries = arrayOfNulls<SettingEntry>(5)
                entries[0] = SettingEntry("OvulMenstrualCycle", settings.cycleLength.toString())
                entries[1] = SettingEntry("OvulMenstrualPeriod", settings.periodLength.toString())
                entries[2] = SettingEntry("afc_ovulalarm_check", settings.alarmEnabled)
                val timeStr = String.format(java.util.Locale.US, "%02d:%02d", settings.alarmHour, settings.alarmMinute)
                entries[3] = SettingEntry("afc_ovulalarm_time", timeStr)
                entries[4] = SettingEntry("OvulAutoCalc", settings.autoCalc)
                CalculatorUtils2.savePreferences(saveCtx, entries)

                // ReminderTask runs in mode 2 on the main looper after the database and the
                // settings are written.
                target.post(ReminderTask(fragment, captured3 as AlertDialogFragment, 2))
            }

            9 -> {
                val fragment = captured1 as CalendarFragment
                val ctx = fragment.context
                val editText = captured2 as EditText?
                val imm = ctx?.getSystemService(Context.INPUT_METHOD_SERVICE)
                val imeManager = imm as? InputMethodManager
                if (editText != null && imeManager != null) {
                    imeManager.hideSoftInputFromWindow(editText.windowToken, 0)
                }
                (captured3 as AlertDialogFragment).dismissSafely()
                fragment.refreshData(false)
            }

            10 -> {
                val handler = Handler(Looper.getMainLooper())
                val tz = captured1 as TimeZone
                // The picked wall-clock time is read in the chosen zone, with seconds set to 0,
                // while now uses the default zone.
                val cal = Calendar.getInstance(tz)
                val nowCal = Calendar.getInstance()
                val fragment = captured2 as TimeZonePickerFragment
                cal.set(fragment.year, fragment.month - 1, fragment.day, fragment.hour, fragment.minute, 0)
                val targetMillis = cal.timeInMillis
                val nowMillis = nowCal.timeInMillis
                // Both instants are cut down to whole minutes since the epoch. When they fall in
                // the same minute, the fragment's press timer and searching flag are reset.
                val mins = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(targetMillis)
                val diff = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(nowMillis)
                if (mins == diff) {
                    fragment.pressStartTime = 0L
                    fragment.searching = false
                }
                // The target instant and the dialog go to the follow-up step on the main looper.
                handler.post(com.ironsource.ReferenceTimeSetStep(fragment, targetMillis, captured3 as AlertDialogFragment, 1))
            }

            11 -> {
                val handler = Handler(Looper.getMainLooper())
                val fragment = captured1 as TimeZonePickerFragment
                val ctx = fragment.context
                val db = CalcDatabase(ctx)
                db.openDatabase(1)
                val sqliteDb = db.third
                val columns = arrayOf("z_id", "z_code", "z_sort")
                // The code is trimmed before both the lookup and the insert, so " UTC " and "UTC"
                // count as the same entry.
                val cursor = sqliteDb!!.query(true, "timezonedatum", columns, "z_code=?", arrayOf((captured3 as String).trim()), null, null, null, null)
                cursor.moveToFirst()
                // A BooleanRef holds the result so that the same object can be handed to kind 12.
                val found = Ref.BooleanRef()
                val rows = cursor.count
                if (rows >= 1) {
                    found.element = true
                }
                cursor.close()

                if (!found.element) {
                    db.insertTimezone((captured3 as String).trim())
                }
                db.closeHelper()

                // The follow-up is built as kind 12 with the flag as owner, the fragment as
                // payload and this kind's secondary as its secondary. Kind 12 uses that secondary
                // as the name in its message.
                val followUp = DispatchRunnable2(found, fragment, captured2, 12)
                handler.post(followUp)
            }

            12 -> {
                val exists = (captured1 as Ref.BooleanRef).element
                val fragment = captured3 as TimeZonePickerFragment
                if (exists) {
                    val ctx = fragment.context
                    // The %s in the string resource is replaced by plain text substitution, not by
                    // formatting.
                    var message = ctx!!.getString(R.string.already_exists_msg)
                    message = message.replace("%s", captured2 as String)

                    if (ctx != null && message.length != 0) {
                        val now = System.currentTimeMillis()
                        // Toasts are throttled through the shared CalculatorUtils2.lastCheckTime,
                        // so at most one shows per 2000 ms. For example, a last time of 10000
                        // blocks until 12001.
                        if (CalculatorUtils2.lastCheckTime + 2000L < now) {
                            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
                            CalculatorUtils2.lastCheckTime = now
                        }
                    }
                } else {
                    // When the entry is new, the picker dialog closes, if one is open, and the
                    // zone list reloads.
                    val dialog = fragment.pickerDialog
                    if (dialog != null) {
                        dialog.dismissSafely()
                    }
                    fragment.loadZoneData()
                }
            }

            13 -> {
                val fragment = captured1 as TimeZonePickerFragment
                val ctx = fragment.context
                val db = CalcDatabase(if (ctx != null) ctx else null)
                db.openDatabase(1)
                @Suppress("UNCHECKED_CAST")
                val entries = captured2 as ArrayList<*>
                db.beginTransaction2()
                try {
                    var i = 0
                    val size = entries.size
                    while (i < size) {
                        // The sort value is idx + 1, so numbering starts at 1, the same as in
                        // kinds 5 and 6.
                        val idx = i
                        i++
                        val entry = entries[idx] as DateEntry
                        db.updateTimezoneSort(i, entry.id)
                    }
                    db.setTransactionSuccessful2()
                } catch (_: Exception) {
                } finally {
                    db.endTransaction2()
                }
                db.closeHelper()

                // The follow-up step is built with code 14, the dialog and the fragment, and runs
                // on the main thread.
                val target = com.vungle.ads.internal.util.MainThreadStep(14, captured3 as AlertDialogFragment, fragment)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    target.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(target, 0))
                }
            }

            14 -> {
                val fragment = captured1 as UnitConverterFragment
                // The dialog label fills the template's from and to placeholders with the current
                // units' labels.
                var label = fragment.fromToTemplate
                label = label.replace(fragment.fromPlaceholder, fragment.getUnitLabel(fragment.fromUnit))
                label = label.replace(fragment.toPlaceholder, fragment.getUnitLabel(fragment.toUnit))

                val ctx = fragment.context
                @Suppress("UNCHECKED_CAST")
                val units = captured3 as ArrayList<DateEntry>
                val adapter = RowAdapter(fragment, ctx, units)

                val ids = AppUtils.encodedIds
                val ctx2 = fragment.context
                val builder = AppUtils.createBasicDialog(ctx2!!)
                builder.setTitleRes(R.string.list_dialog_title)
                builder.setNeutralButtonRes(android.R.string.cancel, null)

                val mode = captured2 as Ref.LongRef
                // A mode value of -1 gives an add button. Any other value gives a delete icon
                // bound to that value.
                if (mode.element == -1L) {
                    builder.setNegativeButtonRes(R.string.add, CancelListener2(fragment, label, builder, 12))
                } else {
                    builder.setLeftIcon(R.drawable.ic_delete, MultiActionCallback(fragment, label, mode, builder, 8))
                }
                // The reorder icon appears only when there are at least two units to reorder.
                if (units.size > 1) {
                    val editCallback = ClickListener2(5, fragment)
                    builder.setRightIcon(R.drawable.ic_reorder, editCallback)
                }
                // Tapping a row goes to UnitChoiceListener, which receives the same list that the
                // adapter shows.
                builder.setAdapter(adapter, UnitChoiceListener(units, fragment))

                val ctx3 = fragment.context
                builder.showFromContext(if (ctx3 != null) ctx3 else null)
            }

            15 -> {
                val fragment = captured1 as UnitConverterFragment
                val ctx = fragment.context
                val db = CalcDatabase(if (ctx != null) ctx else null)
                db.openDatabase(1)
                @Suppress("UNCHECKED_CAST")
                val entries = captured2 as ArrayList<*>
                db.beginTransaction2()
                try {
                    var i = 0
                    val size = entries.size
                    while (i < size) {
                        val idx = i
                        i++
                        val entry = entries[idx] as DateEntry
                        // Unit favorite rows are renumbered from 1, in list order, inside one
                        // transaction.
                        db.updateUnitFavoriteSort(i, entry.id)
                    }
                    db.setTransactionSuccessful2()
                } catch (_: Exception) {
                } finally {
                    db.endTransaction2()
                }
                db.closeHelper()

                // The follow-up step is built with code 16, the dialog and the fragment, and runs
                // on the main thread.
                val target = com.vungle.ads.internal.util.MainThreadStep(16, captured3 as AlertDialogFragment, fragment)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    target.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(target, 0))
                }
            }

            // Kinds 16 to else are InMobi SDK internals (no public API, no app caller): left out of the build.
            /*
            16 -> {
                val msg = captured3 as Function0<*>?
                val state = captured2 as DialogAction?
                E0_2.a(captured1 as E0_2, msg, state)
            }

            17 -> {
                @Suppress("UNCHECKED_CAST")
                val payloadMap = captured3 as Map<*, *>?
                Lb.c(captured1 as String?, payloadMap, captured2 as Qb?)
            }

            // These kinds forward their inputs to a static helper, passing owner first, then
            // payload, then secondary.
            18 -> N7.a(captured1 as N7, captured3 as T7?, captured2 as ViewGroup?)
            19 -> b2_2.a(captured1 as V1_2, captured3 as b2_2?, captured2 as Handler?)
            20 -> ea.a(captured1 as ea, captured3 as h6?, captured2 as JSONObject?)
            21 -> hd.a(captured1 as AdConfig.WebAssetCacheConfig?, captured3 as hd?, captured2 as Context?)
            22 -> rc.a(captured1 as E0_2?, captured3 as rc?, captured2 as InMobiAdRequestStatus?)
            23 -> uc.b(captured1 as InMobiUnifiedIdInterface?, captured3 as JSONObject?, captured2 as Error?)
            else -> w5.a(captured1 as w5, captured3 as ya?, captured2 as Context?)
            */
        }
    }
}

// PickerDialogHelper names this class AdFlowAction.
typealias AdFlowAction = DispatchRunnable2
