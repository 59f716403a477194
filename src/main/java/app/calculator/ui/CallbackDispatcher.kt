/*
 * Routes single-argument callbacks from dialogs, ad loading, purchase lookups, rate fetches and
 * keypads to per-screen actions chosen by an integer kind. Each branch casts input, target and
 * extra to the types that kind expects, so the constructor arguments and the caller's argument
 * must match that kind or a cast fails. Several kinds hand database work to a background Thread;
 * kinds 6, 18, 19 and 20 join it, blocking the caller until it finishes, while the others return
 * at once. Kinds 12 and 17 reach their screens through VipDialogBuilder and InputController.
 */
package app.calculator.ui

import ads.AdEventListener
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import codec.TextDecoder
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.revenuecat.purchases.CustomerInfo
import java.text.DecimalFormat
import java.util.Locale
import java.util.TimeZone
import prefs.PrefsHelper
import profile.ProfileFragment

/**
 * Single-argument callback whose behaviour is selected by [kind];
 * [target] and [extra] carry the objects each kind works on.
 */
class CallbackDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val extra: Any?,
) : (Any?) -> Unit {
    override fun invoke(input: Any?) {
        when (kind) {
            // Does nothing unless a native ad unit id is cached at index 1 of NativeAdRegistry.adUnitIds.
            0 -> {
                val activity = target as FragmentActivity?
                input as Boolean
                val adUnitId = NativeAdRegistry.adUnitIds[1] as String?
                if (adUnitId != null) {
                    // theme stays empty if there is no context or preferences, or any read throws,
                    // and the failed toInt below then leaves themeId at 0.
                    var theme = ""
                    try {
                        val appContext: Context? = activity!!.applicationContext
                        if (appContext != null) {
                            val preferences: SharedPreferences? = PrefsHelper.getPreferences(appContext)
                            if (preferences != null) {
                                val value = preferences.getString("dlc_theme", "")
                                if (value != null) {
                                    theme = value
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                    var rtl = 0
                    var themeId = 0
                    try {
                        themeId = theme.toInt()
                    } catch (e: Exception) {
                    }
                    // loadState goes to both NativeAdViewBuilder and AdEventListener, so they
                    // share one flag; loadCount goes only to the view builder.
                    val loadCount = kotlin.jvm.internal.Ref.IntRef()
                    val loadState = kotlin.jvm.internal.Ref.BooleanRef()
                    // The launch request is stored under slot 1 before the load starts, so it is
                    // already registered when ad callbacks fire.
                    NativeAdRegistry.pendingLaunches.put(1, extra as ActivityLaunchRequest?)
                    val builder = AdLoader.Builder(activity!!, adUnitId)
                        .forNativeAd(NativeAdViewBuilder(activity, loadState, themeId, loadCount))
                        .withAdListener(AdEventListener(loadState, 4))
                    val options = NativeAdOptions.Builder()
                    // AdChoices at top-left (0) for right-to-left layouts, otherwise top-right (1)
                    var placement: Int
                    if (activity != null) {
                        placement = 1
                        try {
                            val resources: Resources? = activity.resources
                            if (resources != null) {
                                val configuration: Configuration? = resources.configuration
                                if (configuration != null && configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                                    rtl = 1
                                }
                            }
                            // rtl xor 1 turns 0 into 1 and 1 into 0; if reading the configuration
                            // throws, placement keeps the 1 set above.
                            placement = rtl xor 1
                        } catch (e: Exception) {
                        }
                    } else {
                        placement = rtl xor 1
                    }
                    builder.withNativeAdOptions(options.setAdChoicesPlacement(placement).build()).build()
                        .loadAd(AdRequest.Builder().build())
                }
            }
            // Hides the soft keyboard for the EditText in extra when there is one and the context
            // yields an InputMethodManager, then dismisses the dialog; kind 5 does the same with
            // the CalendarFragment's attached context.
            1 -> {
                val builder = input as AlertDialogFragment
                val texts = arrayOf(extra as EditText?)
                val context = target as Context?
                var imm: InputMethodManager? = null
                val systemService: Any? = if (context != null) {
                    context.getSystemService(Context.INPUT_METHOD_SERVICE)
                } else {
                    null
                }
                if (systemService is InputMethodManager) {
                    imm = systemService
                }
                val view: View? = texts[0]
                if (view != null && imm != null) {
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
                builder.dismiss()
            }
            // Applies the fetched customer info to the activity with the optional
            // SubscriptionListener carried in extra.
            2 -> {
                val cust = input as CustomerInfo
                ProfileFragment.applyCustomerInfo(target as DLCalculatorActivity, cust, extra as SubscriptionListener?)
            }
            // Applies customer info with no listener, then reports true to the ResultCallback; if
            // applyCustomerInfo throws, the callback is not reached.
            3 -> {
                val cust = input as CustomerInfo
                ProfileFragment.applyCustomerInfo(target as Context, cust, null)
                (extra as ResultCallback).invoke(true)
            }
            // Dismisses the dialog held in target (the passed dialog is only cast), then decodes
            // the app id from PickerDialogHelper.encodedIds and opens its store page.
            4 -> {
                input as AlertDialogFragment
                (target as AlertDialogFragment).dismiss()
                val table = CodeReader()

                var appId = ""
                try {
                    // A decoding error is swallowed and the intent below is still attempted.
                    appId = TextDecoder(9).decode(table.read(11, PickerDialogHelper.encodedIds)).trim()
                } catch (e: Exception) {
                }

                // With no context nothing is launched.
                val context = extra as Context?

                if (context != null) {
                    try {
                        // Open the store page for the app id
                        val uri = Uri.parse("market://details?id=" + appId)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            }
            5 -> {
                val builder = input as AlertDialogFragment
                val context: Context? = (target as CalendarFragment).attachedContext
                var imm: InputMethodManager? = null
                val texts = arrayOf(extra as EditText?)
                val systemService: Any? = if (context != null) {
                    context.getSystemService(Context.INPUT_METHOD_SERVICE)
                } else {
                    null
                }
                if (systemService is InputMethodManager) {
                    imm = systemService
                }
                val view: View? = texts[0]
                if (view != null && imm != null) {
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
                builder.dismiss()
            }
            // Runs DispatchRunnable2 mode 4 for one AnniversaryRecord on a worker thread and
            // waits; an interrupt ends the wait early and is swallowed.
            6 -> {
                val builder = input as AlertDialogFragment
                val item = extra as AnniversaryRecord
                val host = target as DateListFragment
                val thread = Thread(DispatchRunnable2(4, host, item, builder, false))
                thread.start()
                try {
                    thread.join()
                } catch (e: InterruptedException) {
                }
            }
            // Same as kind 6 with mode 5 and a list, but returns without waiting.
            7 -> {
                val builder = input as AlertDialogFragment
                val list = extra as ArrayList<*>
                val host = target as DateListFragment
                Thread(DispatchRunnable2(5, host, list, builder, false)).start()
            }
            // Starts MoveItemTask mode 0 to move a row from fromPosition to toPosition and
            // dismisses the dialog at once, without waiting for the move.
            8 -> {
                val builder = input as AlertDialogFragment
                val choice = extra as ChoiceData
                val from = choice.fromPosition
                val to = choice.toPosition
                val host = target as DateListFragment
                Thread(MoveItemTask(host, from, to, 0)).start()
                builder.dismiss()
            }
            // Hides the loading indicator; only a snapshot newer than ratesTimestamp is saved, and
            // recalculate runs in every case, including a null or stale snapshot.
            9 -> {
                val snapshot = input as RateSnapshot?
                (target as LoadingIndicator).hide()
                val fragment = extra as CurrencyConverterFragment
                if (snapshot != null) {
                    val time = snapshot.timestamp
                    // A strictly greater timestamp is required, so a snapshot with the same time
                    // is ignored.
                    if (time > fragment.ratesTimestamp) {
                        fragment.ratesTimestamp = time
                        val editor = fragment.prefs!!.edit()
                        editor.putLong("SavedCur_Time", fragment.ratesTimestamp)

                        // Every rate is written to preferences, but only codes already in
                        // rateCache get their cached value replaced, keeping the first element of
                        // the pair.
                        for (rate in snapshot.rates) {
                            val map = fragment.rateCache
                            val code = rate.code
                            val existingEntry = map.get(code)
                            val value = rate.value
                            if (existingEntry != null) {
                                val number = value.toDoubleValue()
                                map.put(code, Pair(existingEntry.first, number))
                            }

                            // For code EUR the key becomes SavedCur_EUR.
                            val storageKey = "SavedCur_%s".replace("%s", code)
                            val locale = Locale.US
                            val formatter = DecimalFormat()
                            com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(locale, formatter, false, 1, 8)
                            // The formatter passed to DecimalValue.format shows at least eight
                            // decimal places.
                            formatter.minimumFractionDigits = 8
                            editor.putString(storageKey, DecimalValue.format(value, formatter))
                        }

                        // One apply after the loop writes the timestamp and all rates together,
                        // asynchronously.
                        editor.apply()

                        val context: Context? = fragment.mContext
                        if (context != null) {
                            FirebaseAnalytics.getInstance(context).logEvent("user_action_refresh_currency", null)
                        }
                    }
                }
                fragment.recalculate()
            }
            // Same pattern as kind 7 for the GPA list, with mode 6.
            10 -> {
                val builder = input as AlertDialogFragment
                val list = extra as ArrayList<*>
                val host = target as GpaFragment
                Thread(DispatchRunnable2(6, host, list, builder, false)).start()
            }
            // Starts CycleRefreshTask for the GPA screen with the dialog from extra; the passed
            // dialog is only cast.
            11 -> {
                input as AlertDialogFragment
                val host = target as GpaFragment
                val dialog = extra as AlertDialogFragment
                Thread(CycleRefreshTask(host, dialog)).start()
            }
            // A DEF_n choice saves the trimmed n-th preset from target under prefKey and reloads;
            // CUSTOM opens custom entry; any other text does nothing.
            12 -> {
                val text = input as String
                // Only the DEF prefix is tested; removing DEF_ and parsing the rest gives the
                // preset number.
                val isDefault = text.startsWith("DEF")
                val target1 = extra as VipDialogBuilder
                if (isDefault) {
                    val number = text.replace("DEF_", "")
                    var index = 0
                    var parsed = 0
                    try {
                        parsed = number.toInt()
                    } catch (e: Exception) {
                    }
                    val array = target as ArrayList<*>
                    // Non-numeric or out-of-range numbers fall back to index 0; DEF_7 with three
                    // presets saves the first one.
                    if (parsed >= 0 && parsed < array.size) {
                        index = parsed
                    }
                    val editor: SharedPreferences.Editor? = target1.prefs.edit()

                    if (editor != null) {
                        val trim = (array[index] as String).trim()
                        val apply: SharedPreferences.Editor? = editor.putString(target1.prefKey, trim)
                        apply?.apply()
                    }
                    target1.reload()
                } else if (text == "CUSTOM") {
                    target1.openCustom()
                }
            }
            // Clears credit and grade on the shared EditorState, then builds a second
            // CalculatorKeypad titled record_value_title whose result goes to InputHandler mode 10
            // with the state, the screen and the source keypad.
            13 -> {
                val source = input as CalculatorKeypad
                val state = target as EditorState
                state.credit = 0.0
                state.grade = 0.0
                val editor = extra as MileageFragment
                val options = CalcRequest("", "", 12)
                val title = editor.requireContext().getString(R.string.record_value_title)
                val keypad = CalculatorKeypad(editor, title, true, options)
                keypad.resultListener = InputHandler(state, editor, source, 10)
                keypad.refreshPreview()
            }
            // Parses input as an index into the DoubleArray in extra and shows that value on the
            // keypad with no forced decimals; unparsable text selects index 0.
            14 -> {
                val text = input as String
                val keypad = target as CalculatorKeypad?
                if (keypad != null) {
                    val locale = Locale.US
                    val format = DecimalFormat()
                    var index = 0
                    com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(locale, format, false, 1, 1)
                    format.minimumFractionDigits = 0
                    try {
                        index = text.toInt()
                    } catch (e: Exception) {
                    }
                    keypad.input = format.format((extra as DoubleArray)[index])
                    keypad.updateDisplay()
                }
            }
            15 -> {
                val mode = input as String
                val editor = target as MileageFragment
                // LT, GK and GS set amountDialogIndex to 0, 1 and 2; any other code keeps the
                // current index, and the label is still refreshed.
                when (mode) {
                    "LT" -> editor.amountDialogIndex = 0
                    "GK" -> editor.amountDialogIndex = 1
                    "GS" -> editor.amountDialogIndex = 2
                }
                val label = extra as TextView?
                if (label != null) {
                    val value = editor.amountDialogIndex
                    // Index 1 shows thirdAmountUnitLabel and every value other than 0 and 1 shows
                    // fourthAmountUnitLabel.
                    label.text = if (value == 0) {
                        editor.firstAmountUnitLabel
                    } else if (value == 1) {
                        editor.thirdAmountUnitLabel
                    } else {
                        editor.fourthAmountUnitLabel
                    }
                }
            }
            16 -> {
                val value1 = input as Double
                // Only positive values pass; NaN, zero and negatives are ignored.
                if (!value1.isNaN() && value1 != 0.0 && value1 > 0.0) {
                    val value = target as EditorState
                    value.grade = value1
                    val keypad = extra as CalculatorKeypad?

                    if (keypad != null) {
                        val locale = Locale.US
                        val format = DecimalFormat()
                        com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(locale, format, false, 1, 3)
                        format.minimumFractionDigits = 0
                        // Shows credit divided by the new grade; credit 10 and input 4 display
                        // 2.5.
                        keypad.input = format.format(value.credit / value1)
                        keypad.updateDisplay()
                    }
                }
            }
            17 -> {
                input as AlertDialogFragment
                val target1 = target as InputController
                val definition = extra as String
                // Empty definitions are dropped; others are always submitted with confirmed set to
                // true.
                if (definition.length > 0) {
                    target1.submit(definition, true)
                }
            }
            // Saves the CycleSettings with DispatchRunnable2 mode 8 and waits for the worker to
            // finish.
            18 -> {
                val builder = input as AlertDialogFragment
                val record = extra as CycleSettings
                val fragment = target as CalendarFragment
                val thread = Thread(DispatchRunnable2(8, fragment, record, builder, false))
                thread.start()
                try {
                    thread.join()
                } catch (e: InterruptedException) {
                }
            }
            // Runs a DateLoadTask and waits for it for each stored date equal to the selection;
            // 2015, 1 and 1 are the fallbacks for parts that do not parse.
            19 -> {
                val selected = input as String
                val dates = target as ArrayList<*>
                val size = dates.size
                // The loop does not stop at the first match, so duplicate entries each load and
                // wait in turn.
                for (i in 0 until size) {
                    if (selected == dates[i]) {
                        // Entries are stored as year-month-day
                        val parts = CalculatorUtils.split(dates[i] as String, '-', 3, false)
                        val year = CalculatorUtils.toIntOrDefault(parts[0], 2015)
                        val month = CalculatorUtils.toIntOrDefault(parts[1], 1)
                        val day = CalculatorUtils.toIntOrDefault(parts[2], 1)
                        val fragment = extra as CalendarFragment
                        val thread = Thread(DateLoadTask(fragment, year, month, day))
                        thread.start()
                        try {
                            thread.join()
                        } catch (e: InterruptedException) {
                        }
                    }
                }
            }
            // Runs DispatchRunnable2 mode 10 for the chosen zone and waits for it.
            20 -> {
                val builder = input as AlertDialogFragment
                val zone = target as TimeZone
                val fragment = extra as TimeZonePickerFragment
                val thread = Thread(DispatchRunnable2(10, zone, fragment, builder, false))
                thread.start()
                try {
                    thread.join()
                } catch (e: InterruptedException) {
                }
            }
            // Hands the list to DispatchRunnable2 mode 13 without waiting.
            21 -> {
                val builder = input as AlertDialogFragment
                val list = extra as ArrayList<*>
                val fragment = target as TimeZonePickerFragment
                Thread(DispatchRunnable2(13, fragment, list, builder, false)).start()
            }
            // Like kind 8 but with MoveItemTask mode 2 on the time zone screen.
            22 -> {
                val builder = input as AlertDialogFragment
                val choice = extra as ChoiceData
                val from = choice.fromPosition
                val to = choice.toPosition
                val fragment = target as TimeZonePickerFragment
                Thread(MoveItemTask(fragment, from, to, 2)).start()
                builder.dismiss()
            }
            else -> {
                // Every kind above 22, and any negative kind, lands here: DispatchRunnable2 mode
                // 15 for the unit converter list.
                val builder = input as AlertDialogFragment
                val list = extra as ArrayList<*>
                val fragment = target as UnitConverterFragment
                Thread(DispatchRunnable2(15, fragment, list, builder, false)).start()
            }
        }
    }
}

// MenuDispatcher names this class ConfirmClickListener.
typealias ConfirmClickListener = CallbackDispatcher

/**
 * What kind 12 needs from the screen that offers a preset list ("DEF_n") and a custom entry
 * ("CUSTOM"); no screen in this tree builds that kind yet.
 */
interface VipDialogBuilder {
    val prefs: SharedPreferences
    /**
     * Preference key kind 12 writes the trimmed preset to.
     */
    val prefKey: String
    /**
     * Called after a preset is saved, even when the editor is null.
     */
    fun reload()
    fun openCustom()
}

/** What kind 17 needs from the screen that takes a definition; no screen in this tree builds that kind yet. */
interface InputController {
    fun submit(definition: String, confirmed: Boolean)
}
