package app.calculator.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import app.calc.store.CalcDatabase
import com.braleria.dlcalculator.AppHarness
import com.braleria.dlcalculator.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The normal calculator (NOR), the startup screen: keypad, "=", history, options, value dialog. */
@RunWith(RobolectricTestRunner::class)
class NormalCalculatorTest {
    // The field puts zero-width spaces between tokens and shows "−" and "×" for minus and times.
    private fun AppHarness.input() = text(R.id.ETCalcInput).replace("\u200b", "")
    private fun AppHarness.preview() = text(R.id.TVCalcExp)
    private fun AppHarness.menuItem(id: Int) = apply { shadowOf(activity).clickMenuItem(id); idle() }
    private fun AppHarness.history(): String = prefs.getString("NORHISMAP", "")!!.trim()
    private fun AppHarness.protectedFormulas(): List<String> = CalcDatabase(activity).run {
        openDatabase(0)
        val rows = third!!.rawQuery("SELECT h_title || '|' || h_formula FROM normalhis", null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
        closeHelper()
        rows
    }

    /** The list in the topmost window (a dialog's list or a popup's), and a click on its row [position]. */
    private fun AppHarness.list(): ListView? = roots().firstNotNullOfOrNull { find(it) }
    private fun find(v: View): ListView? = if (!v.isShown) null else v as? ListView ?: (v as? ViewGroup)?.let { g ->
        (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) }
    }
    private fun row(l: ListView, i: Int): View = l.getChildAt(i - l.firstVisiblePosition) ?: l.adapter.getView(i, null, l)
    private fun AppHarness.pick(position: Int) = apply {
        val l = list()!!
        val row = row(l, position)
        // Single-choice rows take the click themselves; the other lists have an item listener.
        if (row.hasOnClickListeners()) row.performClick() else l.performItemClick(row, position, 0)
        idle()
    }
    private fun AppHarness.longPressEntry(i: Int) = apply { list()!!.let { it.onItemLongClickListener.onItemLongClick(it, row(it, i), i, 0) }; idle() }
    /** Picks the row whose text is [label] (the history entry menu, the copy/paste popup). */
    private fun AppHarness.pickRow(label: String) = pick((0 until list()!!.adapter.count).first { find(row(list()!!, it), label) })
    private fun find(v: View, label: String): Boolean = (v as? android.widget.TextView)?.text?.toString() == label ||
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).any { find(g.getChildAt(it), label) } } == true

    @Test
    fun typingShowsThePreviewAndEqualShowsTheResultAndSavesHistory() {
        val app = AppHarness.launch()
        app.key("1", "2", "plus", "3")
        assertEquals("12+3", app.input())
        assertEquals("15", app.preview())
        app.key("equal")
        assertEquals("15", app.input())
        assertEquals(1, app.history().split(" ").size)
        assertEquals("12+3", app.prefs.getString(CalculatorUtils2.getHistoryKey(app.history().toInt()), null))
    }

    @Test
    fun equalAgainRepeatsTheLastOperation() {
        val app = AppHarness.launch()
        app.key("2", "multiple", "3", "equal")
        assertEquals("6", app.input())
        app.key("equal")
        assertEquals("18", app.input())
        assertEquals(2, app.history().split(" ").size)
    }

    @Test
    fun functionsDialogInsertsFunctionsAndConstantsAndTheThirdKeyTogglesRadians() {
        val app = AppHarness.launch()
        app.key("mores").click(app.viewWithTag(10)) // sin
        assertNull(app.dialog())
        app.key("9", "0")
        assertEquals("sin(90", app.input())
        assertEquals("1", app.preview())
        app.key("third")
        assertTrue(app.prefs.getBoolean("NCTrigoIsRad", false))
        assertTrue(app.preview(), app.preview().startsWith("0.89399"))
        app.key("clear", "mores").click(app.viewWithTag(1)) // π
        assertEquals("π", app.input())
        assertTrue(app.preview(), app.preview().startsWith("3.14159"))
    }

    @Test
    fun thirdKeyAfterAResultBringsBackThePreviousExpression() {
        val app = AppHarness.launch()
        app.key("7", "minus", "2", "equal")
        assertEquals("5", app.input())
        app.key("third")
        assertEquals("7−2", app.input())
    }

    @Test
    fun longPressWrapsInBracketsTogglesTheSignAndErasesLeftOfTheCursor() {
        val app = AppHarness.launch()
        app.key("1", "plus", "2")
        app.viewWithTag("bracket").performLongClick(); app.idle()
        assertEquals("(1+2)", app.input())
        app.key("clear", "5")
        app.viewWithTag("minus").performLongClick(); app.idle()
        assertEquals("(−5", app.input())
        app.key("clear", "1", "2", "plus", "3")
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)
        app.activity.window.decorView.dispatchKeyEventPreIme(down); app.idle()
        app.viewWithTag("erase").performLongClick(); app.idle()
        assertEquals("3", app.input())
    }

    @Test
    fun hardwareEnterEvaluates() {
        val app = AppHarness.launch()
        val decor = app.activity.window.decorView
        for (code in intArrayOf(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_SLASH, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER)) {
            decor.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_DOWN, code))
        }
        app.idle()
        assertEquals("2", app.input())
        assertEquals(1, app.history().split(" ").size)
    }

    @Test
    fun decimalPlacesFromTheOptionsMenu() {
        val app = AppHarness.launch()
        app.menuItem(R.id.menu_nor_decimal).pick(1)
        app.key("1", "divide", "3")
        assertEquals("0.33", app.preview())
        app.waitUntil("NormalDecimalPlaces saved") { app.prefs.getString("NormalDecimalPlaces", "") == "2" }
    }

    @Test
    fun saveLastRestoresTheFormulaInTheNextSession() {
        val first = AppHarness.launch(prefs = mapOf("SaveLast" to true))
        first.key("8", "plus", "1")
        first.controller.pause().stop().destroy()
        val app = AppHarness.launch()
        assertEquals("8+1", app.input())
        assertEquals("9", app.preview())
    }

    @Test
    fun historyTapInsertsProtectKeepsAndClearRemoves() {
        val app = AppHarness.launch()
        app.key("1", "plus", "2", "equal", "4", "plus", "5", "equal", "clear")
        app.menuItem(R.id.menu_nor_history)
        app.waitUntil("history list") { app.list()?.adapter?.count == 2 }
        app.pick(1) // the older entry, "1+2"
        assertEquals("1+2", app.input())
        assertEquals("3", app.preview())

        app.menuItem(R.id.menu_nor_history)
        app.waitUntil("history list") { app.list()?.adapter?.count == 2 }
        app.longPressEntry(0)
        app.pickRow(app.activity.getString(R.string.protect)) // protect the newest, "4+5"
        app.waitUntil("protected") { app.history().split(" ").size == 1 }
        assertEquals(listOf("|4+5"), app.protectedFormulas())

        app.click(R.id.custom_dialog_right_icon) // clear
        app.click(R.id.custom_dialog_positive_button)
        app.waitUntil("normal entries cleared") { app.history().isEmpty() }
        assertEquals(1, app.list()!!.adapter.count)
        assertEquals(listOf("|4+5"), app.protectedFormulas())
    }

    @Test
    fun historyEditGivesATitleThenCopyAndDelete() {
        val app = AppHarness.launch()
        app.key("2", "plus", "2", "equal").menuItem(R.id.menu_nor_history)
        app.waitUntil("history list") { app.list()?.adapter?.count == 1 }
        app.longPressEntry(0).pickRow(app.activity.getString(R.string.edit_txt))
        (app.view(R.id.title) as EditText).setText("Rent")
        app.click(R.id.custom_dialog_positive_button)
        app.waitUntil("entry stored with its title") { app.protectedFormulas() == listOf("Rent|2+2") && app.history().isEmpty() }

        app.longPressEntry(0).pickRow(app.activity.getString(R.string.copy))
        val clip = app.activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("Rent\n2+2 = 4", clip.getItemAt(0).text.toString())

        app.longPressEntry(0).pickRow(app.activity.getString(R.string.delete_txt))
        app.click(R.id.custom_dialog_positive_button)
        app.waitUntil("entry deleted") { app.protectedFormulas().isEmpty() && app.list()?.adapter?.count == 0 }
    }

    @Test
    fun tapOnThePreviewCopiesOrSharesTheResult() {
        val app = AppHarness.launch()
        app.key("6", "multiple", "7")
        app.click(R.id.TVCalcExp).pick(0) // copy
        val clip = app.activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("42", clip.getItemAt(0).text.toString())
        app.click(R.id.TVCalcExp).pick(1) // share
        val sent = app.nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, sent.action)
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("42"))
    }

    @Test
    fun longPressOnTheFieldPastesAndClears() {
        val app = AppHarness.launch()
        val clipboard = app.activity.getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText("", "7×8"))
        app.key("2", "plus")
        app.view(R.id.ETCalcInput).performLongClick(); app.idle()
        app.pickRow(app.activity.getString(R.string.paste))
        assertEquals("2+7×8", app.input())
        assertEquals("58", app.preview())
        app.view(R.id.ETCalcInput).performLongClick(); app.idle()
        app.pickRow(app.activity.getString(R.string.clear))
        assertEquals("", app.input())
    }

    @Test
    fun errorsShowAToastAndKeepTheExpression() {
        val app = AppHarness.launch()
        app.key("1", "divide", "0", "equal")
        assertEquals(app.activity.getString(R.string.calcerrmsg_divide_by_zero), app.toast())
        assertEquals("1÷0", app.input())
        CalculatorUtils2.lastToastTime = 0L // the toasts share a 2 s throttle
        app.key("clear", "mores").click(app.viewWithTag(10)).key("equal") // sin( with nothing in it
        assertEquals(app.activity.getString(R.string.calcerrmsg_syntax_error), app.toast())
        assertEquals("sin(", app.input())
        assertEquals("", app.history())
    }

    @Test
    fun calcKeyOfAnotherCalculatorOpensTheValueDialog() {
        val app = AppHarness.launch()
        app.open("DCT")
        app.key("5", "0", "calc")
        assertEquals("50", app.input())
        app.key("plus", "5", "equal")
        assertTrue(app.roots().none { it.findViewById<View>(R.id.ETCalcInput) != null })
        assertEquals("55", app.text(R.id.edittextPrice))
    }
}

