package app.calculator.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.braleria.dlcalculator.ActivityLoan
import com.braleria.dlcalculator.AppHarness
import com.braleria.dlcalculator.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Discount, tax, loan (with its schedule screen), mileage, fuel cost and health. */
@RunWith(RobolectricTestRunner::class)
class FinanceTest {
    /** A finger on a value field: down, held [holdMs], up. */
    private fun AppHarness.touch(id: Int, holdMs: Long = 0) {
        val v = view(id)
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        advance(holdMs)
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    /** Hardware keys typed into the value field [id]. */
    private fun AppHarness.hw(id: Int, vararg codes: Int) {
        for (c in codes) view(id).dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_DOWN, c))
        idle()
    }

    private fun AppHarness.menuItem(id: Int) = apply { shadowOf(activity).clickMenuItem(id); idle() }

    /** Picks the row showing [text] in the list on top (picker dialog or popup menu). */
    private fun AppHarness.pick(text: String) {
        var v: View = viewWithText(text)
        while (!v.hasOnClickListeners() && v.parent !is ListView) v = v.parent as View
        if (v.hasOnClickListeners()) { click(v); return }
        val list = v.parent as ListView
        val pos = list.getPositionForView(v)
        list.performItemClick(v, pos, list.adapter.getItemId(pos))
        idle()
    }

    /** Waits for [expected] in the text view [id] (the loan and mileage screens save on a thread). */
    private fun AppHarness.see(id: Int, expected: String) {
        runCatching { waitUntil("${name(id)} = $expected") { text(id) == expected } }
        assertEquals(expected, text(id))
    }

    /** Opens the keypad of row [row] and enters [keys], then "equal". */
    private fun AppHarness.enter(row: Int, vararg keys: String) { click(row); key(*keys, "equal") }

    private fun AppHarness.sharedText(): String {
        clickText(activity.getString(R.string.share))
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun discountRowsAddedPercentageDecimalPlacesAndPaste() {
        val app = AppHarness.launch()
        app.open("DCT")
        app.key("2", "0", "0", "next", "2", "5")
        assertEquals("50", app.text(R.id.edittextAmount))
        assertEquals("150", app.text(R.id.edittextResult))
        // A tap focuses the added-percentage row; hardware keys type 10.5 into it: base 221.
        app.touch(R.id.edittextDiscount)
        app.hw(R.id.edittextDiscount, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5)
        assertEquals("10.5%", app.text(R.id.edittextDiscount))
        assertEquals("55.25", app.text(R.id.edittextAmount))
        assertEquals("165.75", app.text(R.id.edittextResult))
        app.menuItem(R.id.menu_dct_decimal)
        app.pick("0")
        assertEquals("0", app.prefs.getString("DiscountDecimalPlaces", ""))
        assertEquals("55", app.text(R.id.edittextAmount))
        assertEquals("166", app.text(R.id.edittextResult))
        // Long press on the rate row: its menu pastes the clipboard's number into it.
        val clipboard = app.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", "30"))
        app.touch(R.id.edittextRate, 600)
        app.pick(app.activity.getString(R.string.paste))
        assertEquals("30%", app.text(R.id.edittextRate))
        assertEquals("66", app.text(R.id.edittextAmount))
        assertEquals("155", app.text(R.id.edittextResult))
    }

    @Test
    fun taxCountryDefaultValueDialogAndThreeDirections() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")
        val app = AppHarness.launch()
        app.open("TAX")
        assertEquals("19%", app.text(R.id.tax_rate))
        // The calculator key opens the value dialog for the focused rate row.
        app.touch(R.id.tax_rate)
        app.key("calc")
        app.key("clear", "5", "plus", "5", "equal")
        assertEquals("10%", app.text(R.id.tax_rate))
        app.touch(R.id.tax_before)
        app.key("1", "0", "0")
        assertEquals("10", app.text(R.id.tax_result))
        assertEquals("110", app.text(R.id.tax_after))
        app.key("clear")
        app.touch(R.id.tax_after)
        app.key("1", "1", "0")
        assertEquals("100", app.text(R.id.tax_before))
        assertEquals("10", app.text(R.id.tax_result))
        app.key("clear")
        app.touch(R.id.tax_result)
        app.hw(R.id.tax_result, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0)
        assertEquals("100", app.text(R.id.tax_before))
        assertEquals("110", app.text(R.id.tax_after))
    }

    @Test
    fun taxRoundingModes() {
        for ((mode, tax, after) in listOf(Triple("0", "9.99", "109.98"), Triple("1", "10", "109.99"))) {
            val app = AppHarness.launch(mapOf("Tax_SetDefTaxRate" to true, "Tax_Rate_A" to "10", "TaxDecimalRounding" to mode))
            app.open("TAX")
            app.touch(R.id.tax_before)
            app.key("9", "9", "colon", "9", "9")
            assertEquals(tax, app.text(R.id.tax_result))
            assertEquals(after, app.text(R.id.tax_after))
            app.close()
        }
    }

    @Test
    fun loanMethodsGraceScheduleScreenAndShare() {
        val app = AppHarness.launch()
        app.open("LON")
        app.enter(R.id.iloan_pricelay, "1", "0", "0", "0")
        app.enter(R.id.iloan_ratelay, "1", "2")
        app.enter(R.id.iloan_periodlay, "1", "2")
        app.see(R.id.iloan_interestvalue, "$ 66.19")
        assertEquals("$ 1,066.19", app.text(R.id.iloan_totalvalue))
        val first = (app.view(R.id.iloan_results_tl) as ViewGroup).getChildAt(1)
        assertEquals("88.85", app.text(first.findViewById<View>(R.id.th_value)))

        // The schedule screen: 12 months; two selected rows sum up in the toolbar.
        app.click(R.id.iloan_fab1)
        val loan = Robolectric.buildActivity(ActivityLoan::class.java, app.nextStarted()).setup().get()
        val list = loan.findViewById<ListView>(R.id.loan_list_view)
        assertEquals(12, list.adapter.count - list.headerViewsCount)
        list.onItemLongClickListener.onItemLongClick(list, null, 1, 1)
        list.performItemClick(null, 2, 2)
        assertEquals("Interest $ 19.21 / Payment $ 177.70", loan.supportActionBar!!.subtitle)
        shadowOf(loan).clickMenuItem(R.id.menu_loanact_selectall)
        assertEquals("Interest $ 66.19 / Payment $ 1,066.19", loan.supportActionBar!!.subtitle)
        shadowOf(loan).clickMenuItem(android.R.id.home)
        assertEquals(null, loan.supportActionBar!!.subtitle)
        shadowOf(loan).clickMenuItem(android.R.id.home)
        assertTrue(loan.isFinishing)

        app.click(R.id.iloan_fab2)
        assertTrue(app.sharedText().endsWith("Total repayment : $ 1,066.19"))

        app.enter(R.id.iloan_gracelay, "3")
        app.see(R.id.iloan_interestvalue, "$ 80.67")
        assertEquals("$ 1,080.67", app.text(R.id.iloan_totalvalue))
        app.click(R.id.iloan_methodlay)
        app.pick(app.activity.getString(R.string.m_loanwgkrepay))
        app.see(R.id.iloan_interestvalue, "$ 80.00")
        assertEquals("$ 1,080.00", app.text(R.id.iloan_totalvalue))
        app.click(R.id.iloan_methodlay)
        app.pick(app.activity.getString(R.string.m_loanmisrepay))
        app.see(R.id.iloan_interestvalue, "$ 120.00")
        assertEquals("$ 1,120.00", app.text(R.id.iloan_totalvalue))
    }

    @Test
    fun mileageFromOdometerAndFuelAndShare() {
        val app = AppHarness.launch()
        app.open("FFC")
        app.enter(R.id.LlMileageB, "1", "2", "0", "0", "0")
        app.see(R.id.TvMileageBV, "12,000 km")
        app.enter(R.id.LlMileageL, "5", "0")
        // The amount keypad's calculator key works the litres out of the amount paid and the price: 45 / 1.5.
        app.enter(R.id.LlMileageA, "calc", "4", "5", "equal", "1", "colon", "5", "equal")
        app.see(R.id.TvMileageAV, "30 L")
        app.see(R.id.TvMileageBNRAV, "Distance at 50% of the tank")
        app.enter(R.id.LlMileageBNRA, "1", "2", "4", "5", "0")
        app.see(R.id.TvMileageRV, "15.00 km/L")
        app.click(R.id.FabMileage)
        assertEquals("Fuel efficiency : 15.00 km/L", app.sharedText().lines()[0]) // the result row's label and value
        // The table of all nine units.
        app.click(R.id.LlMileageDU)
        assertEquals("9.32 mi/L", app.text(R.id.value_text_1) + " " + app.text(R.id.unit_text_1))
        assertEquals("6.67 L/100 km", app.text(R.id.value_text_2) + " " + app.text(R.id.unit_text_2))
    }

    @Test
    fun fuelCostOfATrip() {
        val app = AppHarness.launch()
        app.open("FCS")
        app.enter(R.id.distLayout, "1", "0", "0")
        app.enter(R.id.fuelEffLayouts, "1", "2", "colon", "5")
        app.enter(R.id.costLayout, "1", "colon", "5")
        app.see(R.id.resultFuelView, "$ 12.00")
        assertEquals("8 L", app.text(R.id.resultCostView))
        app.click(R.id.floatingActionButton)
        assertTrue(app.sharedText().endsWith("Fuel cost : $ 12.00\nFuel needed : 8 L"))
    }

    @Test
    fun healthBmiAndBmr() {
        val app = AppHarness.launch()
        app.open("HET")
        app.click(R.id.fhl_ll_height)
        app.pick("cm")
        app.key("1", "7", "5", "equal")
        app.enter(R.id.fhl_ll_weight, "7", "0")
        app.enter(R.id.fhl_ll_age, "3", "0")
        app.click(R.id.fhl_ll_gender)
        app.pick(app.activity.getString(R.string.calc_app_man))
        app.see(R.id.fhl_tv_bmi_value, "22.86 : Normal weight")
        assertEquals("1,701.17 kcal", app.text(R.id.fhl_tv_bmr_value))
        app.click(R.id.fhl_ll_gender)
        app.pick(app.activity.getString(R.string.calc_app_woman))
        app.see(R.id.fhl_tv_bmr_value, "1,507.65 kcal")
        // A long press on the card around a result copies that result (with or without grouping).
        val clipboard = app.activity.getSystemService(ClipboardManager::class.java)
        (app.view(R.id.fhl_tv_bmi_value).parent as View).performLongClick(); app.idle()
        assertEquals("22.86", clipboard.primaryClip!!.getItemAt(0).text.toString())
        (app.view(R.id.fhl_tv_bmr_value).parent as View).performLongClick(); app.idle()
        app.pick("1507.65")
        assertEquals("1507.65", clipboard.primaryClip!!.getItemAt(0).text.toString())
        app.click(R.id.fhl_action)
        assertEquals("Height : 175.0 cm\nWeight : 70.00 kg\nAge : 30\nGender : Female\n\n" +
            "Body mass index (BMI) : 22.86 : Normal weight\nBasal metabolic rate (BMR) : 1,507.65 kcal", app.sharedText())
        // Height in feet and inches (the keypads start from 5 ft 9 in): 6 ft 0 in = 182.88 cm.
        app.click(R.id.fhl_ll_height)
        app.pick("ft, in")
        app.key("clear", "6", "equal")
        app.viewWithText("Inches") // the inch keypad's title
        app.key("clear", "0", "equal")
        app.see(R.id.fhl_tv_height_value, "6 ft 0 in")
        assertEquals("20.93 : Normal weight", app.text(R.id.fhl_tv_bmi_value))
    }

    @Test
    fun inputsTheScreensRefuse() {
        val app = AppHarness.launch()
        // A discount rate above 100 % is cut to 100.
        app.open("DCT")
        app.key("2", "0", "0", "next", "1", "5", "0")
        assertEquals("100%", app.text(R.id.edittextRate))
        assertEquals("0", app.text(R.id.edittextResult))
        // Without a rate, a typed tax is dropped (the country default is 7.5 % where none is known).
        app.open("TAX")
        assertEquals("7.5%", app.text(R.id.tax_rate))
        app.touch(R.id.tax_rate)
        app.key("erase", "erase", "erase")
        app.touch(R.id.tax_result)
        app.key("5")
        assertEquals("", app.text(R.id.tax_result))
        // The mileage after reading waits for the other three inputs.
        app.open("FFC")
        app.click(R.id.LlMileageBNRA)
        assertEquals(null, app.dialog())
        // A discount rate of zero (the dot key alone) gives an amount no price.
        val fresh = AppHarness.launch()
        fresh.open("DCT")
        fresh.key("next", "colon", "next", "5")
        assertEquals(listOf("0.%", "5", "", ""), listOf(R.id.edittextRate, R.id.edittextAmount, R.id.edittextPrice, R.id.edittextResult).map { fresh.text(it) })
    }
}
