package app.calculator.ui

import android.view.View
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * One month of a repayment schedule: its number, the principal repaid, the interest, the payment
 * (principal + interest) and the balance left after it. [selected] marks it on the detail screen.
 */
class LoanItem(
    @JvmField val period: Int,
    @JvmField val principal: Double,
    @JvmField val interest: Double,
    @JvmField val total: Double,
    @JvmField val balance: Double,
) {
    @JvmField var selected = false
}

/**
 * The monthly schedule of a loan of [principal] at [annualRate] % a year over [months] months, the
 * first [graceMonths] of which pay interest only. [method] 0 repays in equal instalments, 1 in
 * equal principal parts, 2 all at maturity (its grace is the whole period: the last month repays
 * the principal). Amounts are rounded half up to [fractionDigits]. Empty when no schedule can be
 * built (no month to repay in, or amounts beyond a double).
 */
fun CalculatorUtils2.buildAmortizationSchedule(
    method: Int, principal: Double, annualRate: Double, months: Int, graceMonths: Int, fractionDigits: Int
): ArrayList<LoanItem> {
    val list = ArrayList<LoanItem>()
    if (months <= 0 || principal <= 0.0) return list
    val round = { v: Double -> BigDecimal.valueOf(v).setScale(fractionDigits, RoundingMode.HALF_UP).toDouble() }
    val monthlyRate = annualRate / 100.0 / 12.0
    val grace = if (method == 2) months - 1 else graceMonths
    val repayMonths = months - grace
    if (repayMonths <= 0) return list
    val instalment = if (monthlyRate == 0.0) principal / repayMonths
        else principal * monthlyRate / (1.0 - Math.pow(1.0 + monthlyRate, -repayMonths.toDouble()))
    if (instalment.isNaN() || instalment.isInfinite()) return list
    val equalPrincipal = round(principal / repayMonths)
    var balance = round(principal)
    for (month in 1..months) {
        val interest = round(balance * monthlyRate)
        var repaid = when {
            month <= grace -> 0.0
            method == 0 -> round(instalment) - interest
            method == 1 -> equalPrincipal
            else -> balance
        }
        // The last month repays what is left, so the parts add up to the principal.
        if (month == months || repaid > balance) repaid = balance
        repaid = round(repaid)
        balance = round(balance - repaid)
        list.add(LoanItem(month, repaid, interest, round(repaid + interest), balance))
    }
    return list
}

/** Sum of the interest column (column C) of [list]; of its selected rows only when [selectedOnly]. */
fun CalculatorUtils2.sumColumnC(list: List<LoanItem>, selectedOnly: Boolean): Double =
    list.filter { !selectedOnly || it.selected }.fold(BigDecimal.ZERO) { sum, item -> sum.add(BigDecimal.valueOf(item.interest)) }.toDouble()

/** Sum of the payment column (column D) of [list]; of its selected rows only when [selectedOnly]. */
fun CalculatorUtils2.sumColumnD(list: List<LoanItem>, selectedOnly: Boolean): Double =
    list.filter { !selectedOnly || it.selected }.fold(BigDecimal.ZERO) { sum, item -> sum.add(BigDecimal.valueOf(item.total)) }.toDouble()

/** Runs on the main thread after PrefsSaveTask stored a loan input (3 period, 2 price, 1 grace, 0 rate). */
class ResultsUpdateTask(private val owner: LoanCalculatorFragment, private val kind: Int) : Runnable {
    override fun run() {
        owner.refreshValues()
    }
}

/** Long press on the loan results: kind 0 copies the total interest, kind 1 the total repayment. */
class LoanLongClickListener(private val owner: LoanCalculatorFragment, private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val context = owner.hostContext ?: return false
        copyResult(context, if (kind == 0) owner.monthlyText else owner.totalInterestText)
        return true
    }
}
