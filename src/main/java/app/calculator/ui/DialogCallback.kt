/*
 * Serves as one DialogAction whose behaviour is fixed by the mode each constructor sets: 0 loads a
 * themed native ad for a mediation adapter, 1 clears normal history entries, and 2 moves a lunar
 * calendar to a typed date. The seven untyped fields are reused differently per mode and are only
 * cast back in invoke, so the slot a constructor writes must match the cast its branch reads.
 * invoke receives either the dialog's result or the dialog itself, and it returns Unit on every
 * path.
 */
package app.calculator.ui

import android.content.Context
import android.view.View
import callbacks.DialogAction
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.DLCAD_Adapter_AdMob
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.firebase.analytics.FirebaseAnalytics
import prefs.PrefsHelper
import core.AdManager
import support.NativeAdLoadListener

/**
 * Private primary constructor. The three constructors below are the only way in, and each one pins
 * mode, so what a field means depends on which constructor built the object.
 */
internal class DialogCallback private constructor(
    private val mode: Int,
    private val context: Any?,
    private val primary: Any?,
    private val secondary: Any?,
    private val extra: Any?,
    private val callback: Any?,
    private val extra2: Any?
) : DialogAction {

    /**
     * Mode 0: primary holds the ad format name, secondary the ad unit id, extra the adapter,
     * callback the mediation listener and extra2 the banner size.
     */
    constructor(s: String, mAdapter: DLCAD_Adapter_AdMob, context: Context, id: String,
                listener: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>, bannerSize: AdSize) : this(
        mode = 0,
        context = context,
        primary = s,
        secondary = id,
        extra = mAdapter,
        callback = listener,
        extra2 = bannerSize
    )

    /**
     * Mode 1: context serves prefs and analytics, and primary is the dialog dismissed first.
     * secondary is the history list pruned in place, while extra, callback and extra2 go on to the
     * follow-up task.
     */
    constructor(w: AlertDialogFragment, o: Context, wl: ArrayList<HistoryData>, t: ArrayList<HistoryData>,
                f: AlertDialogFragment, cb: ItemCallback) : this(
        mode = 1,
        context = o,
        primary = w,
        secondary = wl,
        extra = t,
        callback = f,
        extra2 = cb
    )

    /**
     * Mode 2 uses positional arguments: monthNames lands in context, yi in primary, mi in
     * secondary, di in extra, monthValues in callback and pin in extra2. invoke reads each one
     * back from that slot.
     */
    constructor(yi: CSVAutoSizeTextView, mi: CSVAutoSizeTextView, di: CSVAutoSizeTextView, pin: LunarCalendarFragment, monthNames: Array<String>, monthValues: Array<String>) : this(2, monthNames, yi, mi, di, monthValues, pin)

    override fun invoke(o: Any?): Any? {
        when (mode) {
            0 -> {
                // The argument must be a non-null Boolean. True lets loading proceed, and false
                // falls through to the failure report at the end of the branch.
                val res = o as Boolean
                val context = this.context as Context
                val mAdapter = extra as DLCAD_Adapter_AdMob
                val listener = this.callback as MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
                val adError = if (res) {
                    if (this.primary as String == "Native") {
                        var themeValue = ""
                        // Any failure while reading the theme leaves themeValue empty, so the
                        // theme becomes 0 below. An unparseable stored value does the same.
                        try {
                            val appContext = context.applicationContext
                            if (appContext != null) {
                                val prefs = PrefsHelper.getPreferences(appContext)
                                if (prefs != null) {
                                    val value = prefs.getString("dlc_theme", "")
                                    if (value != null) {
                                        themeValue = value
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                        val theme = themeValue.toIntOrNull() ?: 0
                        mAdapter.backgroundColor = CalculatorUtils2.getBaseColor(theme)
                        mAdapter.primaryTextColor = CalculatorUtils2.getTextColorForTheme(theme, true)
                        mAdapter.secondaryTextColor = CalculatorUtils2.getTextColorForTheme(theme, false)
                        mAdapter.badgeColor = CalculatorUtils2.getSurfaceColor(theme)
                        mAdapter.badgeTextColor = CalculatorUtils2.getDefaultColor(theme)
                        mAdapter.buttonColor = CalculatorUtils2.getMainColor(theme)
                        mAdapter.buttonTextColor = CalculatorUtils2.getWhiteColor(theme)
                        // The loader targets the ad unit id held in secondary, renders through
                        // NativeAdRenderer with the stored size, and reports load events through
                        // NativeAdLoadListener.
                        val loader = AdLoader.Builder(context, this.secondary as String).forNativeAd(
                            NativeAdRenderer(context, mAdapter, this.extra2 as AdSize, listener)
                        ).withAdListener(NativeAdLoadListener(mAdapter, listener, 0)).withNativeAdOptions(
                            NativeAdOptions.Builder().setAdChoicesPlacement(
                                if (try {
                                        // AdChoices go bottom-left for left-to-right layouts and
                                        // bottom-right for RTL. If reading the configuration
                                        // throws, left-to-right is assumed.
                                        context.resources?.configuration?.layoutDirection != View.LAYOUT_DIRECTION_RTL
                                    } catch (e: Exception) {
                                        true
                                    }
                                ) {
                                    NativeAdOptions.ADCHOICES_BOTTOM_LEFT
                                } else {
                                    NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
                                }
                            ).build()
                        ).build()
                        AdRequest.Builder().build().let {
                            loader.loadAd(it)
                            null
                        }
                        // The adapter is added to AdManager.adapters after the request starts. The
                        // early return skips the onFailure call at the end of the branch.
                        AdManager.adapters.add(mAdapter)
                        return Unit
                    } else {
                        // Any format other than "Native" gets the same error as a false argument.
                        AdError(0, "Custom(AdMob): Internal Error", "undefined")
                    }
                } else {
                    AdError(0, "Custom(AdMob): Internal Error", "undefined")
                }
                listener.onFailure(adError)
            }

            1 -> {
                (primary as AlertDialogFragment).dismissSafely()
                val o = context as Context
                val editor = PrefsHelper.getPreferences(o.applicationContext).edit()
                // Every indexed slot from 0 to 99, along with its time key, is removed whether or
                // not it is in use.
                for (i in 0 until 100) {
                    editor.remove(CalculatorUtils2.getHistoryKey(i))
                        .remove(CalculatorUtils2.getHistoryTimeKey(i))
                }
                editor.remove("NORHISMAP").apply()
                val list = secondary as ArrayList<HistoryData>
                var deletedCount = 0
                // Iterating from the end means removeAt only shifts entries that were already
                // checked. Entries of any type other than NORMAL stay.
                for (i in list.indices.reversed()) {
                    if (list[i].type == EntryType.NORMAL) {
                        list.removeAt(i)
                        deletedCount++
                    }
                }
                // Analytics and the full-screen ad run only when something was removed.
                // HistoryClearTask receives the list from extra, the pruned list, the dialog and
                // the item callback.
                if (deletedCount > 0) {
                    FirebaseAnalytics.getInstance(o).logEvent("user_action_history_clear", null)
                    val item = extra as ArrayList<HistoryData>
                    PickerDialogHelper.showFullScreenAd(
                        o, "hisclear", 0,
                        HistoryClearTask(item, list, this.callback as AlertDialogFragment, this.extra2 as ItemCallback)
                    )
                }
            }

            2 -> {
                val w = o as AlertDialogFragment
                // Blank or non-numeric text becomes 1. The first view's number is applied as the
                // month and the second view's as the day.
                val yis = (primary as CSVAutoSizeTextView).text.toString().trim().toIntOrNull() ?: 1
                val mis = (secondary as CSVAutoSizeTextView).text.toString().toIntOrNull() ?: 1
                val dis = (extra as CSVAutoSizeTextView).text
                val monthNames = context as Array<String>
                val monthValues = this.callback as Array<String>
                // The third view's text is compared with monthNames, and a match takes the paired
                // monthValues entry as the year. 2000 stays if no name matches or if the paired
                // value doesn't parse.
                var yi = 2000
                for ((index, name) in monthNames.withIndex()) {
                    if (name.equals(dis)) {
                        yi = monthValues[index].toIntOrNull() ?: yi
                        break
                    }
                }

                val pin = extra2 as LunarCalendarFragment
                // Example: texts "3" and "15" plus a name paired with "2024" give baseYear 2024,
                // baseMonth 3 and selectedDay 15. The fields are set before scrollToDate and
                // updateHeader run, and the dialog closes last.
                pin.baseYear = yi
                pin.baseMonth = yis
                pin.selectedDay = mis
                pin.selectedYear = yi
                pin.selectedMonth = yis
                pin.scrollToDate(yi, yis)
                pin.updateHeader()
                w.dismissSafely()
            }
        }
        return Unit
    }
}
