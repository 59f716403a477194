package app.calculator.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import app.calc.store.CalcDatabase
import com.braleria.dlcalculator.AppHarness
import com.braleria.dlcalculator.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** GPA, interest, percent, tip and hex: each job through its screen's rows, keypads, dialogs and menu. */
@RunWith(RobolectricTestRunner::class)
class MissingScreensTest {
    private fun AppHarness.menuItem(id: Int) = apply { shadowOf(activity).clickMenuItem(id); idle() }
    private fun AppHarness.ok() = click(R.id.custom_dialog_positive_button)
    private fun AppHarness.s(id: Int) = activity.getString(id)
    /** The shown card (row_value) labelled [label], and its value. */
    private fun AppHarness.card(label: Int): View = (view(R.id.rows_container) as ViewGroup).let { rows ->
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.isShown && text(it.findViewById<View>(R.id.row_value_label)) == s(label) }
    }
    private fun AppHarness.row(label: Int) = click(card(label))
    private fun AppHarness.value(label: Int) = text(card(label).findViewById<View>(R.id.row_value_text))
    private fun AppHarness.until(label: Int, value: String) = waitUntil("${s(label)} = $value") { value(label) == value }
    private fun AppHarness.touch(v: View) = apply {
        val t = SystemClock.uptimeMillis()
        for (a in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 1f, 1f, 0))
        idle()
    }
    /** Picks the list row showing [text] (a menu or choice dialog's ListView), as a tap on it does. */
    private fun AppHarness.pick(text: String) = apply {
        var v: View = viewWithText(text)
        while (v.parent !is AdapterView<*>) v = v.parent as View
        val list = v.parent as AdapterView<*>
        val i = list.getPositionForView(v)
        list.performItemClick(v, i, list.getItemIdAtPosition(i)); idle()
    }

    private fun names(app: AppHarness) = (app.view(R.id.historyList) as ViewGroup).let { l ->
        (0 until l.childCount).mapNotNull { l.getChildAt(it).findViewById<View>(R.id.resultLabel)?.let(app::text) }
    }

    @Test
    fun gpaWeighsGradesByCreditsAndKeepsCourses() {
        val app = AppHarness.launch()
        app.open("GPA")
        for ((name, credit, grade) in listOf(Triple("Math", "3", "4"), Triple("Art", "1", "2"))) {
            app.click(R.id.alarm_add_fab)
            (app.view(R.id.gpa_add_name) as android.widget.EditText).setText(name)
            app.click(R.id.gpa_add_credit).key(credit, "equal").click(R.id.gpa_add_grade).key(grade, "equal").ok()
            app.waitUntil("$name saved") { app.dialog() == null && name in names(app) }
        }
        assertEquals("3.5  (Credits 4)", app.text(R.id.row_value_text))
        val db = CalcDatabase(app.activity).also { it.openDatabase(1) }
        assertEquals(2, db.queryGpaRecords().use { it.count })
        db.closeHelper()
        // Sorted by name (key 0, ascending).
        app.menuItem(R.id.menu_gpa_sort).ok()
        app.waitUntil("sorted") { names(app) == listOf("Art", "Math") }
        // Edit: Art's grade 2 -> 4 gives 4.
        app.clickText("Art").click(R.id.gpa_add_grade).key("erase", "4", "equal").ok()
        app.waitUntil("average 4") { app.text(R.id.row_value_text) == "4  (Credits 4)" }
        // Delete Math through the row's long-press menu.
        var v: View = app.viewWithText("Math")
        while (!v.isLongClickable) v = v.parent as View
        v.performLongClick(); app.idle()
        app.pick(app.s(R.string.delete_txt)).ok()
        app.waitUntil("average of Art") { app.text(R.id.row_value_text) == "4  (Credits 1)" }
        app.menuItem(R.id.menu_gpa_clear).ok()
        app.waitUntil("cleared") { app.text(R.id.row_value_text) == "-" && names(app).isEmpty() }
    }

    @Test
    fun interestOfATimeDepositAfterTaxAndClearAll() {
        val app = AppHarness.launch()
        app.open("IRA")
        // The amount keypad's unit opens the currency picker; a pick reopens one keypad in that currency.
        app.row(R.string.mark_char_title).pick(app.s(R.string.mark_char_title))
        app.click(R.id.kp_preview)
        // Its list is filled on a thread; a query typed before it shows would race it.
        app.waitUntil("currency picker") { runCatching { (app.view(R.id.searchResults) as android.widget.ListView).count > 0 }.getOrDefault(false) }
        (app.view(R.id.dialogInputBox) as android.widget.EditText).setText("Korea")
        app.waitUntil("Korea found") { runCatching { app.viewWithText("South Korea: South Korean Won (KRW)") }.isSuccess }
        app.clickText("South Korea: South Korean Won (KRW)")
        app.key("1", "0", "0", "0", "0", "0", "0", "equal")
        app.until(R.string.mark_char_title, "₩ 1,000,000")
        assertNull(app.dialog())
        // A rate above 100% is kept at 100%.
        app.row(R.string.Lrate).key("1", "5", "0", "equal")
        app.until(R.string.Lrate, "100%")
        app.row(R.string.Lrate).key("clear", "3", "equal")
        // The period keypad's unit switches months to years.
        app.row(R.string.ira_period).click(R.id.kp_preview).key("1", "equal")
        app.row(R.string.ira_tax).key("1", "5", "colon", "4", "equal")
        app.until(R.string.ira_maturity, "₩ 1,025,380")
        assertEquals("1 years", app.value(R.string.ira_period))
        assertEquals("₩ 30,000", app.value(R.string.ira_interest))
        assertEquals("₩ 25,380", app.value(R.string.ira_after_tax))
        app.row(R.string.ira_plan).pick(app.s(R.string.ira_bokri_a))
        app.until(R.string.ira_maturity, "₩ 1,025,732")
        assertEquals("₩ 30,416", app.value(R.string.ira_interest))
        // Installments: 1,000,000 a month, each compounded over the months it stays in.
        app.row(R.string.ira_type).pick(app.s(R.string.ira_jukgum))
        app.until(R.string.ira_maturity, "₩ 12,166,492")
        assertEquals("₩ 1,000,000", app.value(R.string.mark_digit_title))
        app.menuItem(R.id.menu_ira_reset).ok()
        assertEquals(app.s(R.string.tcal_empty), app.value(R.string.mark_char_title))
        assertEquals("-", app.value(R.string.ira_maturity))
    }

    @Test
    fun percentOfAndWhatPercentAndDecimalPlaces() {
        val app = AppHarness.launch()
        app.open("PER")
        app.key("2", "0", "next", "1", "5", "0", "next", "3", "0", "next", "1", "2", "0")
        assertEquals("= 30", app.text(R.id.per_result1))
        assertEquals("= 25%", app.text(R.id.per_result2))
        app.key("clear", "0")
        assertEquals("-", app.text(R.id.per_result2)) // no percent of 0
        app.key("next", "clear", "1", "0", "next", "erase", "erase", "erase", "1", "dot", "2", "3", "4")
        assertEquals("= 0.12", app.text(R.id.per_result1))
        app.menuItem(R.id.menu_per_decimal)
        app.clickText("3") // the first "3": value places (then the percent heading and its places)
        app.ok()
        assertEquals("= 0.123", app.text(R.id.per_result1))
        assertEquals("3", app.prefs.getString("PercentDecimalPlacesV", ""))
        // Switching the mode clears the inputs.
        app.click(R.id.per_mode_b)
        assertEquals(app.s(R.string.per_change_to), app.text(R.id.per_text1))
        assertEquals("", app.text(R.id.per_first))
        assertEquals("-", app.text(R.id.per_result1))
    }

    @Test
    fun tipSplitsTheTotalAndATipAmountShowsItsPercent() {
        val app = AppHarness.launch()
        app.open("TIP")
        app.row(R.string.tip_bill).key("1", "0", "0", "equal")
        app.until(R.string.tip_bill, "$ 100.00")
        app.row(R.string.tip_rate).key("1", "5", "equal")
        app.row(R.string.tip_people).key("clear", "4", "equal")
        app.until(R.string.tip_per_person, "$ 28.75")
        assertEquals("$ 15.00", app.value(R.string.tip_amount))
        assertEquals("$ 115.00", app.value(R.string.tip_total))
        app.row(R.string.tip_amount).key("clear", "2", "0", "equal")
        app.until(R.string.tip_total, "$ 120.00")
        assertEquals("20%", app.value(R.string.tip_rate))
        // The bill keypad's unit opens the currency picker; closing it reopens the keypad.
        app.row(R.string.tip_bill).click(R.id.kp_preview)
        app.waitUntil("picker") { app.dialog()?.findViewById<View>(R.id.kp_preview) == null && runCatching { app.viewWithText(app.s(R.string.tip_alert_msg)) }.isSuccess }
        app.click(R.id.custom_dialog_neutral_button)
        assertEquals(app.s(R.string.tip_bill), app.text(R.id.custom_dialog_title))
        app.back()
        app.menuItem(R.id.menu_tip_reset).ok()
        assertEquals("-", app.value(R.string.tip_total))
    }

    @Test
    fun hexConvertsBothWaysAndHasItsMenu() {
        val app = AppHarness.launch()
        app.open("HEX")
        app.key("2", "5", "5")
        assertEquals("FF", app.text(R.id.hex_hex1))
        app.key("alpha_a") // no hex digit in a decimal field
        assertEquals("255", app.text(R.id.hex_decimal1))
        app.touch(app.view(R.id.hex_hex2)).key("1", "alpha_a")
        assertEquals("26", app.text(R.id.hex_decimal2))
        // Clear empties the selected pair, then (pair empty) every field.
        app.key("clear")
        assertEquals("DEC", app.text(R.id.hex_decimal2))
        assertEquals("255", app.text(R.id.hex_decimal1))
        app.key("clear")
        assertEquals("DEC", app.text(R.id.hex_decimal1))
        app.menuItem(R.id.menu_hex_settings)
        app.waitForScreen("OTHER/PREF")
    }
}
