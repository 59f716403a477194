package app.calculator.ui

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.braleria.dlcalculator.AppHarness
import com.braleria.dlcalculator.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Units (UNT), unit price (UPR) and currency (CUR), as a user reaches them. */
@RunWith(RobolectricTestRunner::class)
class ConvertersTest {
    private fun AppHarness.shown(id: Int) = text(id).replace('\u00a0', ' ')
    private fun AppHarness.menuItem(id: Int) = apply { shadowOf(activity).clickMenuItem(id); idle() }
    /** A hardware key on the focused field, as the screens' key listener takes it. */
    private fun AppHarness.hw(code: Int) = apply { activity.window.decorView.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_DOWN, code)); idle() }
    private fun AppHarness.rows() = roots().firstNotNullOfOrNull { it.findViewById<ListView>(R.id.custom_dialog_list_view) }?.count ?: 0
    /** Taps the list row showing [text] in the topmost dialog. */
    private fun AppHarness.pickRow(text: String) = apply {
        var v: View = viewWithText(text)
        while (v.parent !is ListView) v = v.parent as View
        val list = v.parent as ListView
        val pos = list.getPositionForView(v)
        if (v.hasOnClickListeners()) v.performClick() else list.performItemClick(v, pos, list.getItemIdAtPosition(pos))
        idle()
    }

    private fun texts(v: View): List<String> = when (v) {
        is android.widget.TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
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
        // From unit: the search of all units (after its one-time tip).
        app.click(R.id.but_from_unt).click(R.id.custom_dialog_positive_button)
        (app.view(R.id.dialogInputBox) as EditText).setText("celsius")
        app.waitUntil("search results") { (app.view(R.id.searchResults) as ListView).count == 1 }
        app.pickRow((app.view(R.id.searchResults) as ListView).getChildAt(0).let { app.text(it) })
        // To unit: the list of its group.
        app.click(R.id.but_to_unt)
        app.pickRow("Fahrenheit (°F)")
        assertEquals("Fahrenheit", app.text(R.id.but_to_unt))
        app.key("minus", "4", "0")
        assertEquals("\u221240", app.text(R.id.val_from_unt))
        assertEquals("\u221240", app.text(R.id.val_to_unt))
        assertEquals("", app.text(R.id.lbl_frm_unt))
        // The value dialog (calculator key) refuses −300 °C.
        // The value dialog (calculator key) refuses −300 °C and keeps −40.
        app.hw(KeyEvent.KEYCODE_CALCULATOR).click(R.id.custom_dialog_positive_button) // its one-time tip
        app.key("clear", "0", "minus", "3", "0", "0", "equal")
        assertEquals(app.activity.getString(R.string.error_target_number), app.toast())
        assertEquals(2, app.roots().size) // the value dialog stays open
        app.key("clear", "0", "minus", "2", "7", "3")
        app.key("equal")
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
}

