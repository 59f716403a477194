package app.calculator.ui

import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import app.calc.store.CalcDatabase
import com.braleria.dlcalculator.AppHarness
import com.braleria.dlcalculator.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import rateserver.RateServer
import java.nio.file.Files

/** Units (UNT), unit price (UPR) and currency (CUR), as a user reaches them. */
@RunWith(RobolectricTestRunner::class)
class ConvertersTest {
    // The stand-in rate server: 1 USD = 0.5 EUR = 0.8 GBP, as of 2025-02-19 21:20 UTC.
    private val time = 1740000000000L
    private lateinit var server: RateServer

    @Before
    fun startServer() {
        val data = Files.createTempFile("rates", ".txt")
        Files.write(data, listOf("time $time", "USD 1", "EUR 0.5", "GBP 0.8"))
        server = RateServer(0, data).also { it.start() }
        System.setProperty("dlc.rate.server", "http://localhost:${server.port()}")
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("dlc.rate.server")
    }

    /** Opens the currency converter; its built-in rates are stale, so it fetches at once. */
    private fun openCurrency(vararg saved: Pair<String, String>): AppHarness = AppHarness.launch(prefs = mapOf("NK_Startup" to "CUR", *saved)).apply {
        waitUntil("rates fetched") { prefs.getLong("SavedCur_Time", 0) == time }
    }

    private fun AppHarness.shown(id: Int) = text(id).replace('\u00a0', ' ')
    /** Taps [id] as a user can: only while it is on screen. */
    private fun AppHarness.tap(id: Int) = apply { assertTrue("${activity.resources.getResourceEntryName(id)} not shown", view(id).isShown); click(id) }
    private fun AppHarness.menuItem(id: Int) = apply { shadowOf(activity).clickMenuItem(id); idle() }
    /** A hardware key on the focused field, as the screens' key listener takes it. */
    private fun AppHarness.hw(code: Int) = apply { activity.window.decorView.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_DOWN, code)); idle() }
    /** The rows of the topmost list [id] (0 while none shows). */
    private fun AppHarness.rows(id: Int = R.id.custom_dialog_list_view) = roots().firstNotNullOfOrNull { it.findViewById<ListView>(id) }?.count ?: 0
    /** Taps the list row showing [text] in the topmost dialog. */
    private fun AppHarness.pickRow(text: String) = apply {
        var v: View = viewWithText(text)
        while (v.parent !is ListView) v = v.parent as View
        val list = v.parent as ListView
        val pos = list.getPositionForView(v)
        if (v.hasOnClickListeners()) v.performClick() else list.performItemClick(v, pos, list.getItemIdAtPosition(pos))
        idle()
    }

    @Test
    fun unitsConvertAndSwap() {
        val app = AppHarness.launch(prefs = mapOf("NK_Startup" to "UNT"))
        app.key("1", "0")
        assertEquals("3.937008", app.text(R.id.val_to_unt))
        assertEquals("* 1 Centimetre = 0.393701 Inch", app.shown(R.id.lbl_frm_unt))
        // Flip swaps the units only: 10 inches now.
        app.key("flip")
        assertEquals("Inch", app.text(R.id.but_from_unt))
        assertEquals("10", app.text(R.id.val_from_unt))
        assertEquals("25.4", app.text(R.id.val_to_unt))
        // A long press swaps values and units.
        app.viewWithTag("flip").performLongClick(); app.idle()
        assertEquals("Centimetre", app.text(R.id.but_from_unt))
        assertEquals("25.4", app.text(R.id.val_from_unt))
        assertEquals("10", app.text(R.id.val_to_unt))
    }

    @Test
    fun temperatureTakesMinusAndRefusesBelowAbsoluteZero() {
        val app = AppHarness.launch(prefs = mapOf("NK_Startup" to "UNT"))
        // From unit: the search of all units (after its one-time tip). The units load and the search runs on threads:
        // the search opens once they have loaded, and a query typed before its first list shows would race that list.
        app.waitUntil("units loaded") { (app.screen as UnitConverterFragment).pendingTasks != null }
        app.click(R.id.but_from_unt).click(R.id.custom_dialog_positive_button)
        app.waitUntil("all units listed") { app.rows(R.id.searchResults) > 0 }
        (app.view(R.id.dialogInputBox) as EditText).setText("celsius")
        app.waitUntil("search results") { app.rows(R.id.searchResults) == 1 }
        app.pickRow((app.view(R.id.searchResults) as ListView).getChildAt(0).let { app.text(it) })
        // To unit: the list of its group.
        app.click(R.id.but_to_unt)
        app.pickRow("Fahrenheit (°F)")
        assertEquals("Fahrenheit", app.text(R.id.but_to_unt))
        app.key("minus", "4", "0")
        assertEquals("\u221240", app.text(R.id.val_from_unt))
        assertEquals("\u221240", app.text(R.id.val_to_unt))
        assertEquals("", app.text(R.id.lbl_frm_unt))
        // The value dialog (calculator key) refuses −300 °C and keeps −40.
        app.hw(KeyEvent.KEYCODE_CALCULATOR).click(R.id.custom_dialog_positive_button) // its one-time tip
        app.key("clear", "0", "minus", "3", "0", "0", "equal")
        assertEquals(app.activity.getString(R.string.error_target_number), app.toast())
        assertEquals(2, app.roots().size) // the value dialog stays open
        app.key("clear", "0", "minus", "2", "7", "3", "equal")
        assertEquals(1, app.roots().size)
        assertEquals("\u2212273", app.text(R.id.val_from_unt))
        assertEquals("\u2212459.4", app.text(R.id.val_to_unt))
    }

    @Test
    fun advancedModeFillsFourFields() {
        val app = AppHarness.launch(prefs = mapOf("NK_Startup" to "UNT"))
        app.menuItem(R.id.menu_unt_adv_on)
        app.key("1", "0", "0")
        assertEquals(listOf("Centimetre", "Inch", "Metre", ""), listOf(R.id.but_advf_unt, R.id.but_advt_unt, R.id.but_advc_unt, R.id.but_advfd_unt).map { app.text(it) })
        assertEquals(listOf("100", "39.370079", "1", ""), listOf(R.id.val_advf_unt, R.id.val_advt_unt, R.id.val_advc_unt, R.id.val_advfd_unt).map { app.text(it) })
        // "next" moves the source to B: typing there rewrites A and C.
        app.key("next", "clear", "1")
        assertEquals(listOf("2.54", "1", "0.0254"), listOf(R.id.val_advf_unt, R.id.val_advt_unt, R.id.val_advc_unt).map { app.text(it) })
        app.menuItem(R.id.menu_unt_adv_off)
        assertEquals(View.VISIBLE, app.view(R.id.val_from_unt).visibility)
    }

    @Test
    fun favouritesAddAndApplyAPair() {
        val app = AppHarness.launch(prefs = mapOf("NK_Startup" to "UNT", "LastChoUni_From" to "ULKMT", "LastChoUni_To" to "ULMIL"))
        app.menuItem(R.id.menu_unt_edit)
        app.waitUntil("favourites") { app.rows() == 1 }
        assertEquals("Add", app.text(R.id.custom_dialog_negative_button))
        // The current pair is not a favourite yet: "Add" stores it and shows the list again.
        app.click(R.id.custom_dialog_negative_button)
        app.waitUntil("two favourites") { app.rows() == 2 }
        app.pickRow("Centimetre (cm)")
        assertEquals(listOf("Centimetre", "Inch"), listOf(app.text(R.id.but_from_unt), app.text(R.id.but_to_unt)))
    }

    @Test
    fun lastSessionRestored() {
        var app = AppHarness.launch(prefs = mapOf("NK_Startup" to "UNT", "SaveLast" to true))
        app.key("1", "0")
        app.open("UPR")
        app.key("3", "0", "0", "next", "4")
        app.close()
        app = AppHarness.launch(prefs = mapOf("NK_Startup" to "LAST"))
        assertEquals(listOf("300", "4", "75"), upr.take(3).map { app.text(it) })
        app.open("UNT")
        assertEquals("10", app.text(R.id.val_from_unt))
        assertEquals("3.937008", app.text(R.id.val_to_unt))
    }

    private val upr = listOf(R.id.upr_cell_a_price, R.id.upr_cell_a_quantity, R.id.upr_cell_a_unitprice,
        R.id.upr_cell_b_price, R.id.upr_cell_b_quantity, R.id.upr_cell_b_unitprice)

    @Test
    fun unitPriceRanksTheRows() {
        val app = AppHarness.launch(prefs = mapOf("NK_Startup" to "UPR"))
        assertEquals(app.activity.getString(R.string.upr_result_empty), app.text(R.id.upr_result))
        // "next" skips the computed unit price: A 300 for 4, B 100 for 2, C 60 for 1.
        app.key("3", "0", "0", "next", "4", "next", "1", "0", "0", "next", "2", "next", "6", "0", "next", "1")
        assertEquals(listOf("300", "4", "75", "100", "2", "50"), upr.map { app.text(it) })
        assertEquals("A > C > B", app.text(R.id.upr_result))
    }

    @Test
    fun unitPriceClearsInSteps() {
        val app = AppHarness.launch(prefs = mapOf("NK_Startup" to "UPR"))
        app.key("3", "0", "0", "next", "4", "next", "1", "0", "0", "next", "2")
        // The typed cell first, then its row, then everything.
        // (Empty cells show their names, except the one under the cursor.)
        app.key("clear")
        assertEquals(listOf("300", "4", "75", "100", "", "Unit price"), upr.map { app.text(it) })
        assertEquals("A", app.text(R.id.upr_result))
        app.key("clear")
        assertEquals(listOf("300", "4", "75", "", "Quantity", "Unit price"), upr.map { app.text(it) })
        app.key("clear")
        assertEquals(listOf("", "Quantity", "Unit price", "Price", "Quantity", "Unit price"), upr.map { app.text(it) })
        assertEquals(app.activity.getString(R.string.upr_result_empty), app.text(R.id.upr_result))
    }

    @Test
    fun currencyConvertsWithFetchedRatesAndKeepsThemWhenTheServerIsDown() {
        val app = openCurrency()
        app.key("1", "0")
        assertEquals("5.00", app.text(R.id.tx_display_to))
        assertEquals("* 1 USD = 0.50 EUR", app.shown(R.id.openAdvCurrencyPicker))
        assertEquals("Rates of Feb 19, 2025 21:20", app.text(R.id.openFromCurrencyPicker))
        // A refresh (tapping the rate time) with the server down keeps the stored rates.
        server.stop()
        val dialogs = ShadowDialog.getShownDialogs().size
        app.tap(R.id.openFromCurrencyPicker)
        app.waitUntil("refresh ended") { ShadowDialog.getShownDialogs().size > dialogs && app.roots().size == 1 }
        assertEquals("5.00", app.text(R.id.tx_display_to))
        assertEquals("Rates of Feb 19, 2025 21:20", app.text(R.id.openFromCurrencyPicker))
        assertEquals("0.50000000", app.prefs.getString("SavedCur_EUR", ""))
        // Without a validated network a refresh only says so.
        val cm = app.activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        app.tap(R.id.openFromCurrencyPicker)
        assertEquals(app.activity.getString(R.string.menu_currency_renet_msg), app.text(R.id.custom_dialog_message))
    }

    @Test
    fun customRateIsUsedUntilTappedAgain() {
        val app = openCurrency()
        app.key("1", "0")
        // The rate line, in basic mode, opens the rate dialog: 1 USD = 0.5 EUR; the EUR side set to 0.8.
        app.tap(R.id.openAdvCurrencyPicker).click(R.id.dialog_rate_plus)
        app.click(R.id.custom_dialog_positive_button) // the value dialog's one-time tip
        app.key("clear", "0", "colon", "8", "equal")
        assertEquals("0.8", app.text(R.id.dialog_plus_value))
        app.click(R.id.custom_dialog_positive_button)
        assertEquals("8.00", app.text(R.id.tx_display_to))
        assertEquals(app.activity.getString(R.string.menu_currency_rate_apply), app.text(R.id.openFromCurrencyPicker))
        assertEquals("* 1 USD = 0.80 EUR", app.shown(R.id.openAdvCurrencyPicker))
        app.key("clear", "2", "5")
        assertEquals("20.00", app.text(R.id.tx_display_to))
        app.tap(R.id.openAdvCurrencyPicker)
        assertEquals("12.50", app.text(R.id.tx_display_to))
    }

    @Test
    fun currencyPickerSearchesAndKeepsItsCheckedList() {
        val app = openCurrency()
        app.click(R.id.conversionSetCurrency).click(R.id.custom_dialog_positive_button) // one-time tip
        // The picker's list is filled on a thread; a query typed before it shows would race it.
        app.waitUntil("picker") { app.roots().size == 2 && app.rows(R.id.searchResults) > 0 }
        assertEquals("Select a currency", app.text(R.id.custom_dialog_title))
        (app.view(R.id.dialogInputBox) as EditText).setText("japan")
        app.waitUntil("search") { app.rows(R.id.searchResults) == 1 }
        app.clickText("Japan: Japanese Yen (JPY)")
        assertEquals("Japanese Yen", app.text(R.id.conversionSetCurrency))
        // "Edit list" (all countries checked at first): unchecking Japan drops it from the unsearched list.
        app.click(R.id.conversionSetCurrency)
        app.waitUntil("picker") { app.roots().size == 2 && app.rows(R.id.searchResults) > 0 }
        val all = app.rows(R.id.searchResults)
        app.click(R.id.custom_dialog_negative_button)
        app.waitUntil("list editor") { app.roots().size == 3 }
        val editor = app.view(R.id.custom_dialog_list_view) as ListView
        editor.setSelection((0 until editor.count).first { editor.adapter.getItem(it).toString() == "Japan, JP" })
        app.idle()
        app.clickText("Japan, JP").click(R.id.custom_dialog_positive_button)
        app.waitUntil("checked list") { app.rows(R.id.searchResults) == all - 1 }
        val db = CalcDatabase(app.activity).apply { openDatabase(0) }
        val checked = db.getPreference("CheckedCurCode", "").split(' ')
        assertEquals(listOf(false, true), listOf("JP" in checked, "US" in checked))
        db.closeHelper()
    }

    @Test
    fun currencyAdvancedModeFillsFourFields() {
        val app = openCurrency()
        app.menuItem(R.id.menu_cur_adv_on)
        app.key("1", "0")
        val fields = listOf(R.id.editTextAdvA, R.id.editTextAdvB, R.id.editTextAdvC, R.id.editTextAdvD)
        val buttons = listOf(R.id.advCurrencyButtonA, R.id.advCurrencyButtonB, R.id.advCurrencyButtonC, R.id.advSetCurrency)
        assertEquals(listOf("10", "5.00", "8.00", ""), fields.map { app.text(it) })
        // Each currency sits in the row of its own amount; the basic rate line is gone with the basic panel.
        assertEquals(listOf("US Dollar", "Euro", "British Pound", ""), buttons.map { app.text(it) })
        assertEquals(fields.map { app.view(it).parent }, buttons.map { app.view(it).parent })
        assertFalse(app.view(R.id.openAdvCurrencyPicker).isShown)
        // Saved choices come back on the next start, beside the empty fourth slot.
        val again = openCurrency("SAVE_LAST_CURRENCY_ADV_CB" to "GBP", "SAVE_LAST_CURRENCY_ADV_CC" to "EUR").menuItem(R.id.menu_cur_adv_on)
        assertEquals(listOf("US Dollar", "British Pound", "Euro", ""), buttons.map { again.text(it) })
    }
}
