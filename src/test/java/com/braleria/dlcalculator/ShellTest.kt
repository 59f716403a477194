package com.braleria.dlcalculator

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.work.r_2
import app.calc.store.CalcDatabase
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.WebFragment
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.Purchases
import core.BannerAdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings, help, app info, licences, the calculator list, premium and consent. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // every settings row on screen
class ShellTest {
    private fun AppHarness.str(id: Int) = activity.getString(id)
    private fun AppHarness.fragment(tag: String): Fragment? = activity.supportFragmentManager.findFragmentByTag(tag)
    private fun AppHarness.menuItem(id: Int) = apply { shadowOf(activity).clickMenuItem(id); idle() }
    private fun AppHarness.openSettings() = menuItem(R.id.menu_nor_settings)
        .apply { waitUntil("settings") { runCatching { viewWithText(str(R.string.pref_theme)) }.isSuccess } }
    private fun AppHarness.toolbarColor() = ((view(R.id.ToolbarLayout).background) as ColorDrawable).color
    private fun AppHarness.started(): Intent {
        var intent: Intent? = null
        waitUntil("an activity started") { intent = nextStarted(); intent != null }
        return intent!!
    }

    /** The list and its row showing [text]. */
    private fun AppHarness.row(text: String): Pair<ListView, View> {
        var row: View = viewWithText(text)
        while (row.parent !is ListView) row = row.parent as View
        return Pair(row.parent as ListView, row)
    }

    /** Taps the list row showing [text] (a list whose rows are picked through its item click). */
    private fun AppHarness.tapRow(text: String) {
        val (list, row) = row(text)
        list.performItemClick(row, list.getPositionForView(row), 0)
        idle()
    }

    private fun rowTexts(list: ListView) = (0 until list.adapter.count).map { i ->
        texts(list.adapter.getView(i, null, list)).joinToString(" ")
    }
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun themeAndStartupCalculatorChosenInSettingsApplyOnTheNextStart() {
        var app = AppHarness.launch()
        val defaultColor = app.toolbarColor()
        app.openSettings().clickText(app.str(R.string.pref_startup))
        app.waitUntil("startup list") { app.dialog() != null }
        app.clickText("Unit converter")
        app.waitUntil("startup row shows the choice") { app.dialog() == null && runCatching { app.viewWithText("Unit converter") }.isSuccess }
        val before = app.activity
        app.clickText(app.str(R.string.pref_theme)).clickText("Green")
        app.waitUntil("screen recreated") { app.activity !== before && app.activity.window.decorView.isShown }
        val green = CalculatorUtils2.getMainColor(1)
        assertTrue(green != defaultColor)
        assertEquals(green, app.toolbarColor())
        app.close()
        app = AppHarness.launch()
        assertEquals("CAL/UNT", app.screenCode)
        assertEquals(green, app.toolbarColor())
    }

    @Test
    fun switchesKeepScreenOnOpenMenuAndKeepLastInputApply() {
        fun AppHarness.keptOn() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        var app = AppHarness.launch()
        assertFalse(app.keptOn())
        app.openSettings().clickText(app.str(R.string.pref_keep_screen_on))
        app.waitUntil("screen kept on") { app.keptOn() }
        app.clickText(app.str(R.string.pref_open_list))
        app.clickText(app.str(R.string.pref_save_last))
        app.waitUntil("switches stored") { app.prefs.getBoolean("SaveLast", false) && app.prefs.getBoolean("OpenListWhenStart", false) }
        app.back()
        app.waitForScreen("CAL/NOR")
        assertFalse(app.menu!!.isDrawerOpen())
        app.key("1", "plus", "2")
        val typed = app.text(R.id.ETCalcInput)
        app.close()
        app = AppHarness.launch()
        assertTrue(app.keptOn())
        assertTrue(app.advance(1000).menu!!.isDrawerOpen())
        assertEquals(typed, app.text(R.id.ETCalcInput))
    }

    @Test
    fun helpOpensWithTheTips() {
        val app = AppHarness.launch()
        val intent = app.menuItem(R.id.menu_nor_help).started()
        assertEquals(ActivityHelp::class.java.name, intent.component?.className)
        val help = Robolectric.buildActivity(ActivityHelp::class.java, intent).setup().get()
        val tips = help.resources.getStringArray(R.array.help_tip).map { it.substringAfterLast('|') }
        val rows = rowTexts(help.findViewById(R.id.activity_help_list))
        assertEquals(tips.size, rows.size)
        for ((row, tip) in rows.zip(tips)) assertTrue(row, row.contains(tip))
    }

    @Test
    fun appInfoAndLicencesOpenFromSettingsAndBackReturns() {
        val app = AppHarness.launch()
        app.activity.createdTime -= 2000
        app.openSettings().clickText(app.str(R.string.pref_about)).clickText(app.str(R.string.about_app_name))
        app.waitUntil("app info") { app.fragment("AppInfoFragment")?.view != null }
        val version = app.activity.packageManager.getPackageInfo(app.activity.packageName, 0).versionName!!
        assertTrue(app.text(R.id.tvAboutAppVersion).contains(version))
        app.back()
        app.waitUntil("back to settings") { app.fragment("AppInfoFragment") == null }
        app.clickText(app.str(R.string.title_open_source_license))
        app.waitUntil("licences") { app.fragment("OSLFragment")?.view != null }
        val web = (app.fragment("OSLFragment") as WebFragment).view!!.findViewById<android.webkit.WebView>(R.id.web_view)
        assertEquals("http://www.calc-vendor.example/calc/osl_and.html", shadowOf(web).lastLoadedUrl)
        app.back()
        app.waitUntil("back to settings") { app.fragment("OSLFragment") == null }
        // Back steps out of the About page, then off the settings.
        app.back()
        app.viewWithText(app.str(R.string.pref_theme))
        app.back()
        app.waitForScreen("CAL/NOR")
    }

    @Test
    fun calculatorListHidesCalculatorsAndKeepsFavourites() {
        val app = AppHarness.launch()
        val intent = app.openSettings().clickText(app.str(R.string.pref_calc_list)).started()
        val list = Robolectric.buildActivity(ActivityCalculatorList::class.java, intent).setup()
        val view = list.get().findViewById<ListView>(R.id.calculator_list_view)
        fun tap(name: String) {
            val pos = list.get().rows.indexOfFirst { it.startsWith("$name - ") }
            view.performItemClick(null, pos, pos.toLong())
        }
        tap("Unit converter") // shown -> favourite
        tap("Loan"); tap("Loan") // shown -> favourite -> hidden
        assertTrue(list.get().rows.contains("Unit converter - " + app.str(R.string.dlcalculator_favoritelist)))
        assertTrue(list.get().rows.contains("Loan - " + app.str(R.string.calclist_hidden)))
        val ctx = list.get().applicationContext
        fun stored(key: String) = CalcDatabase(ctx).run { openDatabase(0); getPreference(key, "").also { closeHelper() } }
        app.waitUntil("lists saved") { stored("NK_Unused") == "LON" && androidx.constraintlayout.widget.ThemeAndScreenState.calculatorListChanged }
        list.pause().stop().destroy()
        app.controller.pause().resume()
        app.waitUntil("drawer reloaded") { app.menu!!.menuItems!!.none { it.code == "LON" } }
        val titles = app.menu!!.menuItems!!.map { it.title }
        val favourites = titles.indexOf(app.str(R.string.dlcalculator_favoritelist))
        assertTrue(favourites >= 0 && favourites < titles.indexOf("Unit converter"))
        assertTrue(titles.indexOf("Unit converter") < titles.indexOf(app.str(R.string.dlcalculator_usedmenu)))
    }

    @Test
    fun unpaidSeesAdsAndRemoveAdsReachesThePurchaseScreen() {
        val app = AppHarness.launch()
        assertFalse(BannerAdManager.isAdFree(app.activity))
        assertTrue(app.view(R.id.ad_banner_frame).layoutParams.height != 0)
        val intent = app.menuItem(R.id.menu_nor_removeads).started()
        assertEquals(ActivitySubscription::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(ActivitySubscription::class.java, intent).setup().get()
        assertEquals(screen.getString(R.string.subs_none), texts(screen.window.decorView).last())
    }

    @Test
    fun paidCustomerInfoTurnsAdsOff() {
        val app = AppHarness.launch()
        Purchases.sharedInstance.customerInfo =
            CustomerInfo(EntitlementInfos(mapOf("premium" to EntitlementInfo("premium", true))))
        r_2.G(app.activity) // the customer info fetch the start runs
        app.idle()
        assertTrue(BannerAdManager.isAdFree(app.activity))
        assertEquals(0, app.view(R.id.ad_banner_frame).layoutParams.height)
    }

    @Test
    fun unpaidCannotProtectAFourthHistoryEntry() {
        val db = CalcDatabase(RuntimeEnvironment.getApplication())
        db.openDatabase(1)
        repeat(3) { db.insertNormalHistory("$it+1", 0L, "") } // the most an unpaid user may protect
        db.closeHelper()
        val app = AppHarness.launch(prefs = mapOf("NORHISMAP" to "0", "NORHIS_0" to "2+2"))
        app.menuItem(R.id.menu_nor_history)
        app.waitUntil("history") { app.roots().size > 1 }
        val (list, row) = app.row("= 4") // the "2+2" entry, not protected yet
        list.onItemLongClickListener.onItemLongClick(list, row, list.getPositionForView(row), 0)
        app.idle()
        app.tapRow(app.str(R.string.protect))
        app.waitUntil("refusal") { runCatching { app.text(R.id.custom_dialog_message) == app.str(R.string.TIP_MSG_ORG) }.getOrDefault(false) }
        app.click(R.id.custom_dialog_positive_button)
        assertEquals(ActivitySubscription::class.java.name, app.started().component?.className)
    }

    @Test
    fun consentIsAskedInTheEuAndTheChoiceIsStored() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")
        val app = AppHarness.launch()
        val intent = app.started()
        assertEquals(ActivityConsent::class.java.name, intent.component?.className)
        assertEquals("1", r_2.c(context).getString("npa"))
        val consent = Robolectric.buildActivity(ActivityConsent::class.java, intent).setup().get()
        consent.findViewById<View>(R.id.activity_consent_btn_ok).performClick()
        assertEquals("ACCEPT", r_2.e(context))
        assertNull(r_2.c(context).getString("npa"))
        assertEquals(consent.getString(R.string.con_btn_understand), consent.acceptButton.text.toString())
        consent.acceptButton.performClick()
        assertTrue(consent.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(consent).resultCode)
    }
}
