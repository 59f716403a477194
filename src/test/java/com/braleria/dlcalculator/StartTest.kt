package com.braleria.dlcalculator

import android.os.Bundle
import app.calculator.ui.NormalFragment
import app.calculator.ui.UnitConverterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: the startup calculator, each calculator by code, the drawer, leaving with back. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun title(app: AppHarness) = app.activity.supportActionBar?.title.toString()

    @Test
    fun startsWithTheNormalCalculatorUnlessAnotherIsChosen() {
        var app = AppHarness.launch()
        assertEquals("CAL/NOR", app.screenCode)
        assertEquals("Calculator", title(app))
        app.close()
        app = AppHarness.launch(prefs = mapOf("NK_Startup" to "UNT"))
        assertEquals("CAL/UNT", app.screenCode)
        assertEquals("Unit converter", title(app))
        app.close()
        // A code the calculator list doesn't hold falls back to the normal calculator.
        assertEquals("CAL/NOR", AppHarness.launch(prefs = mapOf("NK_Startup" to "XYZ")).screenCode)
    }

    @Test
    fun startsWithTheLastUsedCalculator() {
        val app = AppHarness.launch()
        app.open("LON")
        app.close()
        assertEquals("CAL/LON", AppHarness.launch().screenCode)
    }

    @Test
    fun intentExtraOpensItsCalculator() {
        val app = AppHarness.launch(extras = Bundle().apply { putString("com.braleria.dlcalculator.ToCalID", "LDC") })
        assertEquals("CAL/LDC", app.screenCode)
        // While running (e.g. the reminder tapped): the new intent's calculator opens on resume.
        app.controller.pause().newIntent(app.activity.intent.putExtra("com.braleria.dlcalculator.ToCalID", "TMZ")).resume()
        app.waitForScreen("CAL/TMZ")
        assertEquals("World clock", title(app))
    }

    @Test
    fun eachCodeOpensItsScreen() {
        val app = AppHarness.launch()
        val screens = mapOf(
            "NOR" to "NormalFragment", "UNT" to "UnitConverterFragment", "CUR" to "CurrencyConverterFragment",
            "UPR" to "UnitPriceFragment", "DCT" to "DiscountFragment", "TAX" to "TaxFragment", "PER" to "ModeController",
            "TIP" to "BackupScreen", "LON" to "LoanCalculatorFragment", "IRA" to "CounterHolder", "FFC" to "MileageFragment",
            "FCS" to "ResultPanel", "HET" to "HealthFragment", "GPA" to "CurrencyScreen", "HEX" to "AboutScreen",
            "DAT" to "DateListFragment", "LDC" to "CalendarFragment", "LNC" to "LunarCalendarFragment",
            "TMZ" to "TimeZonePickerFragment")
        val names = app.activity.resources.getStringArray(R.array.list_calculator)
            .associate { it.substringBefore(':').trim() to it.substringAfter(':').trim() }
        assertEquals(names.keys, screens.keys)
        for ((code, cls) in screens) {
            val screen = app.open(code)
            assertEquals(code, cls, screen.javaClass.simpleName)
            assertEquals(code, names[code], title(app))
        }
    }

    @Test
    fun drawerRowOpensItsCalculator() {
        val app = AppHarness.launch()
        app.click(app.navButton()).advance(1000)
        assertTrue(app.menu!!.isDrawerOpen())
        app.clickText("Unit converter").advance(1000)
        assertFalse(app.menu!!.isDrawerOpen())
        app.waitForScreen("CAL/UNT")
        assertTrue(app.screen is UnitConverterFragment)
    }

    @Test
    fun backTwiceAsksToLeaveAndOkLeaves() {
        val app = AppHarness.launch()
        app.activity.createdTime -= 2000 // back is ignored for 1.5 s after the start
        // With the drawer open, back only closes it.
        app.click(app.navButton()).advance(1000).back().advance(1000)
        assertFalse(app.menu!!.isDrawerOpen())
        assertEquals(null, app.toast())
        app.back()
        assertEquals("Press back again to exit", app.toast())
        assertFalse(app.activity.isFinishing)
        app.back()
        assertEquals(app.activity.getString(R.string.app_exit_msg), app.text(R.id.custom_dialog_message))
        app.click(R.id.custom_dialog_positive_button)
        assertTrue(app.activity.isFinishing)
        assertTrue(app.screen is NormalFragment)
    }
}
