package app.calculator.ui

import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

/** ExpressionEvaluator on the internal form that CalcCore hands it ("<sin>", "{pi}", "~" for minus). */
class ExpressionEvaluatorTest {
  private fun eval(expr: String, radians: Boolean = false) = ExpressionEvaluator(expr, radians)

  private fun assertValue(expected: String, e: ExpressionEvaluator) {
    assertEquals(EvalStatus.NORMAL, e.status)
    assertEquals(0, BigDecimal(expected).compareTo(e.result.value.setScale(10, java.math.RoundingMode.HALF_EVEN)))
  }

  @Test
  fun precedenceBracketsAndFunctionsInDegreesAndRadians() {
    assertValue("14", eval("2+3*4"))
    assertValue("20", eval("(2+3)*4"))
    assertValue("-7", eval("~1-2*3"))
    assertValue("512", eval("2^3^2"))
    assertValue("1.5", eval("1+<sin>30", radians = false))
    assertValue("2", eval("1+<sin>({pi}/2)", radians = true))
    assertValue("1", eval("<sin>90", radians = false))
    assertValue("0.8939966636", eval("<sin>90", radians = true))
    assertValue("0.5", eval("<cos_deg>60", radians = true))
    assertValue("50", eval("200*25%"))
  }

  @Test
  fun divisionByZeroAndOverflow() {
    assertEquals(EvalStatus.DIVIDE_BY_ZERO, eval("5/0").status)
    assertEquals(EvalStatus.DIVIDE_BY_ZERO, eval("5/(2-2.0)").status)
    assertEquals(EvalStatus.BIG_NUMBER, eval("10^(10^10)").status)
    assertValue("0", eval("10^~400")) // tiny, not too big
    assertEquals(DecimalValue.ZERO, eval("5/0").result)
  }

  @Test
  fun malformedExpressions() {
    assertEquals(EvalStatus.INVALID_EXPRESSION, eval("2+").status)
    assertEquals(EvalStatus.INVALID_EXPRESSION, eval("(2+3))").status)
    assertEquals(EvalStatus.INVALID_EXPRESSION, eval("1.2.3+1").status)
    assertEquals(EvalStatus.INVALID_EXPRESSION, eval("<tan_deg>90").status)
    assertEquals(EvalStatus.INVALID_EXPRESSION, eval("<tan_deg>~90").status)
    assertEquals(EvalStatus.INVALID_EXPRESSION, eval("<sqrt>~4").status)
  }
}
