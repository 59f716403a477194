package com.braleria.dlcalculator

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.MenuFragment
import app.calculator.ui.NativeAdHolder
import app.calculator.ui.NativeAdRegistry
import app.calculator.ui.StartupState
import app.calculator.ui.SubscriptionManager
import app.calculator.ui.findMenuFragment
import app.calculator.ui.getVisibleScreenCode
import app.calculator.ui.openCalculator
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.Purchases
import core.AdManager
import core.CalcCache
import core.InterstitialAdManager
import core.ViewCache
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import prefs.PrefsHelper
import java.util.Locale
import java.util.TimeZone

/**
 * The app as a user starts it, for Robolectric tests: [launch] resets the process-wide state, starts
 * DLCalculatorActivity with the launcher intent and waits for the startup calculator and the drawer list.
 * Then [open] a calculator by code, [key]/[click] views, read [text], [toast], [dialog], [nextStarted].
 */
class AppHarness private constructor(val controller: ActivityController<DLCalculatorActivity>) {
    val activity: DLCalculatorActivity get() = controller.get()
    val prefs get() = PrefsHelper.getPreferences(activity.applicationContext)

    /** Runs what is due on the main looper (posted work and frames). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [condition] holds (background threads post back to it); fails after [timeoutMs]. */
    fun waitUntil(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /**
     * Lets [ms] of clock time pass on the main looper in 16 ms frames, drawing the window each frame as the screen
     * would (scrolling animations such as the drawer's slide advance only when drawn).
     */
    fun advance(ms: Long): AppHarness {
        val decor = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(maxOf(1, decor.width), maxOf(1, decor.height), Bitmap.Config.ARGB_8888))
        for (t in 0 until ms step 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
            decor.draw(canvas)
        }
        idle()
        return this
    }

    /** The fragment in the calculator container and its code ("CAL/NOR", "OTHER/PREF", "" for none). */
    val screen: Fragment? get() = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container)
    val screenCode: String get() = getVisibleScreenCode(activity)
    val menu: MenuFragment? get() = findMenuFragment(activity)

    /** Opens the calculator [code] as the app does (CalculatorUtils.openCalculator) and waits until it shows. */
    fun open(code: String): Fragment {
        openCalculator(activity, code)
        waitForScreen("CAL/$code")
        return screen!!
    }

    fun waitForScreen(code: String) =
        waitUntil("screen $code (showing '$screenCode')") { screenCode == code && screen?.view != null }

    /** Every window's root view, topmost (latest dialog or popup) first. */
    fun roots(): List<View> =
        ReflectionHelpers.getField<ArrayList<View>>(WindowManagerGlobal.getInstance(), "mViews")
            .filter { it.isShown }.reversed()

    fun view(id: Int): View = roots().firstNotNullOfOrNull { it.findViewById<View>(id) } ?: fail("no view ${name(id)}") as Nothing
    /** The view tagged [tag]: in the topmost dialog or popup, else in the calculator screen, else anywhere. */
    fun viewWithTag(tag: Any): View = roots().firstNotNullOfOrNull { root ->
        if (root === activity.window.decorView) screen?.view?.findViewWithTag<View>(tag) ?: root.findViewWithTag<View>(tag)
        else root.findViewWithTag<View>(tag)
    } ?: fail("no view tagged $tag") as Nothing

    /** The shown TextView whose text is [text] (topmost window first). */
    fun viewWithText(text: String): TextView = roots().firstNotNullOfOrNull { findText(it, text) } ?: fail("no view with text '$text'") as Nothing
    private fun findText(v: View, text: String): TextView? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    /** Clicks the text [text] as a finger does: the nearest view holding it that takes clicks (a list row, a button). */
    fun clickText(text: String): AppHarness {
        var v: View = viewWithText(text)
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        return click(v)
    }

    /** Taps the list row (an AdapterView item: a dialog's menu or choice row) showing [text], scrolled into view first.
     *  (clickText finds only rows already laid out and not rows that take the tap through the list's item listener.) */
    fun clickItem(text: String): AppHarness {
        val list = roots().firstNotNullOfOrNull { r -> lists(r).firstOrNull { l -> (0 until l.count).any { text in rowTexts(l, it) } } }
            ?: fail("no list row '$text'") as Nothing
        val pos = (0 until list.count).first { text in rowTexts(list, it) }
        list.setSelection(pos)
        advance(50)
        val row = list.getChildAt(pos - list.firstVisiblePosition)
        if (list.onItemClickListener != null) list.performItemClick(row, pos, list.getItemIdAtPosition(pos))
        else { var v: View = findText(row, text)!!; while (!v.hasOnClickListeners() && v !== row) v = v.parent as View; v.performClick() }
        idle(); return this
    }
    private fun lists(v: View): List<android.widget.AdapterView<*>> = when {
        !v.isShown -> emptyList()
        v is android.widget.AdapterView<*> -> listOf(v)
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
        else -> emptyList()
    }
    private fun rowTexts(l: android.widget.AdapterView<*>, i: Int): List<String> = texts(l.adapter.getView(i, null, l))
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun text(id: Int): String = (view(id) as TextView).text.toString()
    fun text(v: View): String = (v as TextView).text.toString()

    fun click(v: View): AppHarness { check(v.performClick()) { "view ${name(v.id)} has no click listener" }; idle(); return this }
    fun click(id: Int) = click(view(id))
    fun click(tag: String) = click(viewWithTag(tag))

    /** Presses the keypad keys [tags] in order, as the screens' keys do (each key view carries its name as tag). */
    fun key(vararg tags: String): AppHarness { for (t in tags) click(viewWithTag(t)); return this }

    /** The toolbar's navigation button: the drawer's hamburger on calculators, the up arrow on sub pages. */
    fun navButton(): View = (view(R.id.ToolbarLayout) as Toolbar).let { tb ->
        (0 until tb.childCount).map(tb::getChildAt).first { it is ImageButton && it.drawable === tb.navigationIcon }
    }

    /** A hardware key (KEYCODE_BACK, KEYCODE_MENU), down and up, as the window delivers it. */
    fun press(keyCode: Int): AppHarness {
        val now = SystemClock.uptimeMillis()
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0))
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0))
        idle()
        return this
    }

    fun back() = press(KeyEvent.KEYCODE_BACK)

    /** Leaves the app as finishing it does (pause, stop, destroy); a later [launch] starts it again with the same preferences. */
    fun close() { activity.finish(); controller.pause().stop().destroy(); idle() }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The latest dialog still showing (AlertDialogFragment and the pickers show as dialogs), or null. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The next activity the app started (also through an activity-result launcher), or null. */
    fun nextStarted(): Intent? = shadowOf(activity).nextStartedActivity
        ?: shadowOf(activity).nextStartedActivityForResult?.intent

    fun name(id: Int): String = try { activity.resources.getResourceEntryName(id) } catch (e: Exception) { id.toString() }

    companion object {
        /**
         * Resets the process, presets [prefs] (String/Boolean/Int/Long/Float values), sets [paid] through the
         * Purchases stand-in's customer info, starts DLCalculatorActivity with the launcher intent plus [extras], and
         * waits for the startup calculator and the drawer's list.
         */
        fun launch(prefs: Map<String, Any> = emptyMap(), extras: Bundle? = null, paid: Boolean = false): AppHarness {
            reset()
            val context: Context = RuntimeEnvironment.getApplication()
            PrefsHelper.getPreferences(context).edit().apply {
                for ((k, v) in prefs) when (v) {
                    is String -> putString(k, v); is Boolean -> putBoolean(k, v); is Int -> putInt(k, v)
                    is Long -> putLong(k, v); is Float -> putFloat(k, v); else -> error("pref $k: $v")
                }
            }.commit()
            if (paid) Purchases.sharedInstance.customerInfo =
                CustomerInfo(EntitlementInfos(mapOf("premium" to EntitlementInfo("premium", true))))
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context, DLCalculatorActivity::class.java)
            extras?.let { intent.putExtras(it) }
            val h = AppHarness(Robolectric.buildActivity(DLCalculatorActivity::class.java, intent).setup())
            h.waitUntil("startup calculator and drawer list (showing '${h.screenCode}')") {
                h.screenCode.startsWith("CAL/") && h.screen?.view != null &&
                    h.menu?.let { !it.loadStarted && !it.menuItems.isNullOrEmpty() } == true
            }
            return h
        }

        /** Process-wide state back to a fresh install: premium, startup flags, caches, toasts, locale, network. */
        fun reset() {
            Locale.setDefault(Locale.US)
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            SubscriptionManager.instance.isSubscribed = false
            SubscriptionManager.offering = null
            Purchases.sharedInstance.customerInfo = CustomerInfo(EntitlementInfos(emptyMap()))
            StartupState.started = false
            StartupState.token = ""
            androidx.constraintlayout.widget.ThemeAndScreenState.calculatorListChanged = false
            androidx.constraintlayout.widget.ThemeAndScreenState.restoredFromState = false
            ReflectionHelpers.setField(androidx.work.r_2, "consentRequested", false)
            CalculatorUtils2.lastToastTime = 0L
            CalculatorUtils2.reloadPending = false
            CalculatorUtils2.numberLocale = null
            CalculatorUtils2.useSystemLocale = false
            MenuFragment.cachedInsetTop = null
            sound.VolumeState.muted = false
            for (list in listOf(CalcCache.firstList, CalcCache.secondList, CalcCache.thirdList, CalcCache.fourthList,
                CalcCache.fifthList, CalcCache.sixthList, CalcCache.seventhList, CalcCache.eighthList, CalcCache.ninthList,
                CalcCache.tenthList, ViewCache.firstList, ViewCache.secondList)) list.clear()
            for (key in NativeAdRegistry.loadedAdViews.keys.toList()) NativeAdRegistry.release(key)
            NativeAdRegistry.pendingLaunches.clear()
            NativeAdHolder.instance.apply { loading = false; loaded = false; nativeAd = null; listener = null; loadTime = 0 }
            AdManager.adapters.clear()
            AdManager.extraAdapters.clear()
            // The ad SDKs start once per process: each test starts them as a fresh process does.
            AdManager.primaryInitialized = false
            AdManager.secondaryInitialized = false
            ReflectionHelpers.setStaticField(AdManager::class.java, "primaryReady", false)
            ReflectionHelpers.getStaticField<ArrayList<*>>(AdManager::class.java, "waiting").clear()
            InterstitialAdManager.instance.apply { destroy(); isLoading = false; adShown = false }
            ShadowToast.reset()
            ShadowDialog.reset()
            // A validated internet connection, as the banner and the rate download check for.
            val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        }
    }
}
