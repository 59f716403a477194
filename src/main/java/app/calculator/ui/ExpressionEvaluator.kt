/*
 * Evaluates a calculator expression to a DecimalValue in two passes. toPostfix turns infix text
 * into postfix using a shunting-yard operator stack, and evaluate then walks that postfix with a
 * 1024-slot value stack. Both passes report failure through the shared status field, and result is
 * assigned only when the walk ends NORMAL. Arithmetic runs at up to 128 significant digits and
 * square and cube roots are refined by Newton steps, while logarithms, trigonometric and
 * hyperbolic functions go through Double and are marked inexact. The top-level helpers reduce
 * angles, convert radians to degrees, rank operators and trim spurious digits.
 */
package app.calculator.ui

import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.acos
import kotlin.math.acosh
import kotlin.math.asin
import kotlin.math.asinh
import kotlin.math.atan
import kotlin.math.atanh
import kotlin.math.cbrt
import kotlin.math.cos
import kotlin.math.cosh
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.log2
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.sqrt
import kotlin.math.tan
import kotlin.math.tanh

class ExpressionEvaluator(expression: String, val radians: Boolean) {
  companion object {
    /**
     * Uses 128 significant digits with half-even rounding for every division, for the integer
     * power in '^' and for the angle remainder in normalizeAngle.
     */
    val MATH_CONTEXT = MathContext(128, RoundingMode.HALF_EVEN)

    val PI = DecimalValue("3.141592653589793238462643383279502884197169399375105820974944592307816406286208998628034825342117067")
  }

  var result = DecimalValue.ZERO
  /**
   * Set by either pass on a bad token, an unmatched closer, a zero divisor, a NaN or an infinite
   * value; anything but NORMAL means result was left at ZERO.
   */
  var status = EvalStatus.NORMAL

  init {
    try {
      // Conversion comes first because it can already mark the input invalid, for example on a
      // space or an unmatched ')', and evaluate only runs while status is NORMAL.
      val postfixString = expression.toPostfix()
      if (status == EvalStatus.NORMAL) {
        postfixString.evaluate()
      }
    } catch (e: Exception) {
      // Any exception from either pass, such as an array read at stack index -1 or the
      // ArithmeticException thrown in '^', becomes INVALID_EXPRESSION.
      status = EvalStatus.INVALID_EXPRESSION
    }
  }

  /**
   * Numbers are pushed, a <name> function replaces the top value, and a binary operator pops the
   * top and folds it into the value below. After every token the top is checked so that a NaN or
   * infinite intermediate stops the walk.
   */
  fun StringBuilder.evaluate() {
    val chr = CharArray(this.length)
    this.getChars(0, this.length, chr, 0)
    val token = StringBuilder()
    // Each stack slot has a flag; bit 0 marks a value made by '%' that the next binary operator
    // applies relative to its left operand.
    val flags = IntArray(1024)
    val vStack = Array(1024) { DecimalValue.ZERO }
    var s = -1
    var i = 0
    while (i < chr.size) {
      when {
        // '~' is the negative sign inside a number and is turned into '-' for parsing, so "~3.5 "
        // pushes -3.5; the space ends the token and is later skipped by the else branch.
        chr[i] in '0'..'9' || chr[i] == '.' || chr[i] == '~' -> {
          token.clear()
          while (i < chr.size && (chr[i] in '0'..'9' || chr[i] == '.' || chr[i] == '~')) {
            token.append(if (chr[i] == '~') '-' else chr[i])
            i++
          }
          s++
          if (s.checkBounds()) return
          vStack[s] = DecimalValue(token.toString())
          flags[s] = 0
        }

        chr[i] == '<' -> {
          i++
          var n = i
          while (n < chr.size && chr[n] != '>') n++
          val op = String(chr.copyOfRange(i, n))
          n++
          if (s.checkBounds()) return
          when (op) {
            "abs" -> vStack[s] = vStack[s].abs()
            "ln" -> vStack[s] = DecimalValue(ln(vStack[s].toDouble()), true).trimPrecision()
            "log" -> vStack[s] = DecimalValue(log10(vStack[s].toDouble()), true).trimPrecision()
            "lb" -> vStack[s] = DecimalValue(log2(vStack[s].toDouble()), true).trimPrecision()
            "sqrt" -> {
              // Newton's method: the Double root is the seed, and each step sets x to (a / x + x)
              // / 2 at 128 digits until x stops changing or 100 steps pass. A seed that is not
              // finite, such as the NaN from a negative input, becomes null and yields NaN.
              val povd = vStack[s]
              var lx = DecimalValue.ZERO
              var ax: DecimalValue? = DecimalValue(sqrt(povd.toDouble()), false).takeIf(DecimalValue::isFinite)
              val TWOD = DecimalValue(2L)
              vStack[s] = when {
                ax == null -> DecimalValue.NAN
                else -> {
                  var i = 0
                  while (lx != ax) {
                    lx = ax!!
                    ax = povd.divide(ax!!, MATH_CONTEXT).add(ax!!).divide(TWOD, MATH_CONTEXT)
                    if (++i > 100) break // give up if not convergent
                  }
                  ax!!
                }
              }
            }

            "cbrt" -> {
              // Uses the same scheme with the step x = (a / x / x + 2x) / 3. For a = 27 the seed 3
              // gives (3 + 3 + 3) / 3 = 3, so the loop ends after one step.
              val povd = vStack[s]
              var lx = DecimalValue.ZERO
              var ax: DecimalValue? = DecimalValue(cbrt(povd.toDouble()), false).takeIf(DecimalValue::isFinite)
              val THREED = DecimalValue(3L)
              vStack[s] = when {
                ax == null -> DecimalValue.NAN
                else -> {
                  var i = 0
                  while (lx != ax) {
                    lx = ax!!
                    ax = povd.divide(ax!!, MATH_CONTEXT).divide(ax!!, MATH_CONTEXT).add(ax!!).add(ax!!).divide(THREED, MATH_CONTEXT)
                    if (++i > 100) break
                  }
                  ax!!
                }
              }
            }

            ("sin") -> {
              // Unsuffixed trig uses the constructor's radians flag, and the _rad and _deg
              // variants fix the unit. normalizeAngle first reduces the argument to one turn in
              // radians.
              vStack[s] = DecimalValue(sin(normalizeAngle(vStack[s], radians, false).toDouble()), true).trimPrecision()
            }

            ("sin" + "_rad") -> {
              vStack[s] = DecimalValue(sin(normalizeAngle(vStack[s], true, false).toDouble()), true).trimPrecision()
            }

            ("sin" + "_deg") -> {
              vStack[s] = DecimalValue(sin(normalizeAngle(vStack[s], false, false).toDouble()), true).trimPrecision()
            }

            ("cos") -> {
              vStack[s] = DecimalValue(cos(normalizeAngle(vStack[s], radians, false).toDouble()), true).trimPrecision()
            }

            ("cos" + "_rad") -> vStack[s] = DecimalValue(cos(normalizeAngle(vStack[s], true, false).toDouble()), true).trimPrecision()
            ("cos" + "_deg") -> vStack[s] = DecimalValue(cos(normalizeAngle(vStack[s], false, false).toDouble()), true).trimPrecision()
            ("tan") -> {
              // Tangent passes isLastInsert = true, so normalizeAngle returns UNDEFINED at ±90 and
              // ±270 degrees.
              vStack[s] = DecimalValue(tan(normalizeAngle(vStack[s], radians, true).toDouble()), true).trimPrecision()
            }

            ("tan" + "_rad") -> vStack[s] = DecimalValue(tan(normalizeAngle(vStack[s], true, true).toDouble()), true).trimPrecision()
            ("tan" + "_deg") -> vStack[s] = DecimalValue(tan(normalizeAngle(vStack[s], false, true).toDouble()), true).trimPrecision()
            ("asi") -> {
              // Inverse functions give radians from Double, and scaleByUnit converts them to
              // degrees when radians is false. For example, ata of 1 gives about 0.7854, and
              // multiplying by 180 / π gives about 45.
              vStack[s] = scaleByUnit(DecimalValue(asin(vStack[s].toDouble()), true), radians)
            }

            ("asi" + "_rad") -> vStack[s] = scaleByUnit(DecimalValue(asin(vStack[s].toDouble()), true), true)
            ("asi" + "_deg") -> vStack[s] = scaleByUnit(DecimalValue(asin(vStack[s].toDouble()), true), false)
            ("aco") -> {
              vStack[s] = scaleByUnit(DecimalValue(acos(vStack[s].toDouble()), true), radians)
            }

            ("aco" + "_rad") -> vStack[s] = scaleByUnit(DecimalValue(acos(vStack[s].toDouble()), true), true)
            ("aco" + "_deg") -> vStack[s] = scaleByUnit(DecimalValue(acos(vStack[s].toDouble()), true), false)
            ("ata") -> {
              vStack[s] = scaleByUnit(DecimalValue(atan(vStack[s].toDouble()), true), radians)
            }

            ("ata" + "_rad") -> vStack[s] = scaleByUnit(DecimalValue(atan(vStack[s].toDouble()), true), true)
            ("ata" + "_deg") -> vStack[s] = scaleByUnit(DecimalValue(atan(vStack[s].toDouble()), true), false)
            "sih" -> vStack[s] = DecimalValue(sinh(vStack[s].toDouble()), true).trimPrecision()
            "coh" -> vStack[s] = DecimalValue(cosh(vStack[s].toDouble()), true).trimPrecision()
            "tah" -> vStack[s] = DecimalValue(tanh(vStack[s].toDouble()), true).trimPrecision()
            "ash" -> vStack[s] = DecimalValue(asinh(vStack[s].toDouble()), true).trimPrecision()
            "ach" -> vStack[s] = DecimalValue(acosh(vStack[s].toDouble()), true).trimPrecision()
            "ath" -> vStack[s] = DecimalValue(atanh(vStack[s].toDouble()), true).trimPrecision()
          }

          i = n
        }

        chr[i] == '$' || chr[i] == '^' || chr[i] == '*' || chr[i] == '/' || chr[i] == '+' || chr[i] == '-' -> {
          if (s.checkBounds()) return
          val v0 = vStack[s]
          // The popped right operand's flag is read and cleared, so the slot starts clean when it
          // is reused. With bit 0 set, '+' and '-' scale by the left operand: "200 10 %+" pops a
          // flagged 0.1 and gives 200 + 200 × 0.1 = 220.
          val f = flags[s]
          flags[s] = 0
          s--
          if (s.checkBounds()) return
          vStack[s].let { v ->
            vStack[s] = when (chr[i]) {
              '+' -> (if (f and 0b1 == 0b1) v.add(v.multiply(v0)) else v.add(v0)).trimPrecision()
              '-' -> (if (f and 0b1 == 0b1) v.subtract(v.multiply(v0)) else v.subtract(v0)).trimPrecision()
              '*' -> v.multiply(v0)
              '/' -> {
                if (v0 == DecimalValue.ZERO) {
                  status = EvalStatus.DIVIDE_BY_ZERO
                  return
                }
                v.divide(v0, MATH_CONTEXT)
              }

              '^' -> {
                if (v.isFinite()) {
                  // split the exponent into integer and fractional parts
                  val powdi = v0.setScale(0, 3, false)
                  val powdf = v0.subtract(powdi)
                  if (v != DecimalValue.ZERO || v0 != DecimalValue.ZERO) {
                    val vd = v.toDouble()
                    // The Double power is only used to detect overflow. A finite result is rebuilt
                    // as the 128-digit integer power times the Double power of the fractional
                    // part, so 2 ^ 3 is an exact 8 times 2^0 = 1.
                    val p1 = vd.pow(v0.toDouble())
                    when {
                      p1.isInfinite() -> DecimalValue.INFINITY
                      else -> {
                        if (!powdi.isFinite()) throw ArithmeticException()
                        DecimalValue(v.value.pow(powdi.value.toInt(), MATH_CONTEXT), v.approximate)
                          .multiply(DecimalValue(vd.pow(powdf.toDouble()), false))
                      }
                    }
                  } else DecimalValue.NAN
                } else {
                  DecimalValue.NAN
                }
              }

              '$' -> v.multiply(v0)
              else -> error("}")
            }
          }
          i++
        }

        chr[i] == '%' -> {
          if (s.checkBounds()) return
          vStack[s] = vStack[s].divide(DecimalValue(100L), MATH_CONTEXT)
          // a following operator takes the percentage relative to its left operand
          if (i + 1 < chr.size && chr[i + 1] in "^/*-+$") {
            // The flag is set only when an operator follows at once, as in "200 10 %+"; a trailing
            // "50 %" simply yields 0.5.
            flags[s] = flags[s] or 0b1
          }
          i++
        }

        else -> i++
      }
      // If no value was ever pushed, s is -1 here and the read throws, which init turns into
      // INVALID_EXPRESSION.
      if (vStack[s].isNaN) {
        status = EvalStatus.INVALID_EXPRESSION
        return
      } else if (vStack[s].isInfinite) {
        status = EvalStatus.BIG_NUMBER
        return
      }
    }
    when {
      // Well-formed postfix leaves exactly one value. Leftovers such as "1 2 " with no operator
      // leave s at 1 and mark the input invalid.
      s != 0 || status != EvalStatus.NORMAL -> status = EvalStatus.INVALID_EXPRESSION
      else -> result = vStack[s]
    }
  }

  /**
   * Guards both stack arrays, which have 1024 slots. An out-of-range index sets INVALID_EXPRESSION
   * and returns true so that the caller stops.
   */
  fun Int.checkBounds(): Boolean {
    if (this !in 0..1023) {
      status = EvalStatus.INVALID_EXPRESSION
      return true
    }
    return false
  }

  /**
   * Numbers and constants go straight to the output, while operators and functions wait on
   * queueStack until an operator of equal or higher rank pops them. Operators are emitted as
   * single characters or <name> tokens with no separator; only numbers are followed by a space.
   */
  fun String.toPostfix(): StringBuilder {
    val queueStack = Array(1024) { "" }
    val result = StringBuilder()
    var index = 0
    var firstElement = -1
    val expressionChars = toCharArray()
    val expressionCharsSize = expressionChars.size
    while (index < expressionCharsSize) {
      val currentChar = expressionChars[index]
      when {
        // Copies the number as written, '~' included, then adds a space so that adjacent numbers
        // stay apart. The loop continues directly because index is already past the number.
        currentChar in '0'..'9' || currentChar == '.' || currentChar == '~' -> {
          while (index < expressionCharsSize && (expressionChars[index] in '0'..'9' || expressionChars[index] == '.' || expressionChars[index] == '~')) {
            result.append(expressionChars[index])
            index++
          }
          result.append(' ')
          continue
        }

        // Left-associative: equal or higher ranks are popped first, so "8/4/2" becomes "8 4 /2 /",
        // which evaluates to 1.
        currentChar == '*' || currentChar == '/' -> {
          while (firstElement > -1 && queueStack[firstElement].getOperatorPrecedenceOf() >= expressionChars[index].getOperatorPrecedence()) {
            result.append(queueStack[firstElement--])
          }
          queueStack[++firstElement] = expressionChars[index].toString()
        }

        currentChar == '+' || currentChar == '-' -> {
          while (firstElement > -1 && queueStack[firstElement].getOperatorPrecedenceOf() >= expressionChars[index].getOperatorPrecedence()) {
            result.append(queueStack[firstElement--])
          }
          queueStack[++firstElement] = expressionChars[index].toString()
        }

        // '%' ranks above every binary operator, so it is emitted right after its operand:
        // "200+10%" becomes "200 10 %+".
        currentChar == '%' -> {
          while (firstElement > -1 && queueStack[firstElement].getOperatorPrecedenceOf() >= expressionChars[index].getOperatorPrecedence()) {
            result.append(queueStack[firstElement--])
          }
          queueStack[++firstElement] = expressionChars[index].toString()
        }

        // The strict > makes '^' right-associative: "2^3^2" becomes "2 3 2 ^^", which is 2^9 =
        // 512.
        currentChar == '^' -> {
          while (firstElement > -1 && queueStack[firstElement].getOperatorPrecedenceOf() > expressionChars[index].getOperatorPrecedence()) {
            result.append(queueStack[firstElement--])
          }
          queueStack[++firstElement] = expressionChars[index].toString()
        }

        currentChar == '$' -> {
          while (firstElement > -1 && queueStack[firstElement].getOperatorPrecedenceOf() > expressionChars[index].getOperatorPrecedence()) {
            result.append(queueStack[firstElement--])
          }
          queueStack[++firstElement] = expressionChars[index].toString()
        }

        currentChar == '(' || currentChar == '[' -> {
          queueStack[++firstElement] = "("
        }

        currentChar == ')' || currentChar == ']' -> {
          var opened = false
          while (firstElement >= 0) {
            val x = queueStack[firstElement--]
            when (x) {
              "(" -> {
                opened = true
                break
              }
              else -> result.append(x)
            }
          }
          if (!opened) status = EvalStatus.INVALID_EXPRESSION
        }

        // Reads the whole token with its brackets, such as "<sqrt>", and pops only earlier
        // functions (rank 5). Binary operators stay on the stack, so "<sqrt>9" emits "9 <sqrt>".
        currentChar == '<' -> {
          val function = StringBuilder()
          while (index < expressionCharsSize) {
            function.append(expressionChars[index])
            when (expressionChars[index]) {
              '>' -> {
                index++
                break
              }
            }
            index++
          }
          function.toString().let { theFunc ->
            while (firstElement > -1 && queueStack[firstElement].getOperatorPrecedenceOf() >= theFunc.getOperatorPrecedenceOf()) {
              result.append(queueStack[firstElement--])
            }
            queueStack[++firstElement] = theFunc
          }
          continue
        }

        // A named constant in braces, such as "{pi}", becomes literal digits plus a space. The
        // pre-increment skips '{', and a name with no case appends nothing.
        currentChar == '{' -> {
          val function = StringBuilder()
          while (++index < expressionCharsSize) {
            when (expressionChars[index]) {
              '}' -> {
                index++
                break
              }
            }
            function.append(expressionChars[index])
          }
          function.toString().let { symbol ->
            when (symbol) {
              "e" -> result.append("2.718281828459045235360287471352662497757247093699959574966967627724076630353547594571382178525166427 ")
              "pi" -> result.append("3.141592653589793238462643383279502884197169399375105820974944592307816406286208998628034825342117067 ")
              "phi" -> result.append("1.618033988749894848204586834365638117720309179805762862135448622705260462818902449707207204189391137 ")
            }
          }
          continue
        }

        else -> {
          status = EvalStatus.INVALID_EXPRESSION
          break
        }
      }
      index++
    }
    // Remaining operators are flushed only on success. An unclosed '(' marker is flushed as well,
    // and evaluate skips it through its else branch.
    when (status) {
      EvalStatus.NORMAL -> while (firstElement > -1) {
        result.append(queueStack[firstElement--])
      }

      else -> Unit
    }
    return result
  }
}

// ── Angle utilities ──────────────────────────────────────────────────────────
fun normalizeAngle(value: DecimalValue, isRadian: Boolean, isLastInsert: Boolean): DecimalValue {
    // Reduces an angle to one turn (2π or 360, depending on isRadian) and returns it in radians;
    // for example, 450 degrees leaves 90, which becomes π/2.
    val division = if (isRadian) ExpressionEvaluator.PI.multiply(DecimalValue(2L)) else DecimalValue(360L)
    var remainder = DecimalValue.UNDEFINED
    try {
        if (value.isComputableWith(division)) {
            // The remainder keeps the dividend's sign, so -450 degrees leaves -90.
            remainder = DecimalValue(
                value.decimal.remainder(division.decimal, ExpressionEvaluator.MATH_CONTEXT),
                value.inexactWith(division)
            )
        }
    } catch (_: Exception) {}

    if (!isRadian)
        remainder = remainder.multiply(ExpressionEvaluator.PI).divide(DecimalValue(180L), ExpressionEvaluator.MATH_CONTEXT)
    if (isLastInsert) {
        // Angles where the tangent is undefined
        val degree = remainder.multiply(DecimalValue(180L)).divide(ExpressionEvaluator.PI, ExpressionEvaluator.MATH_CONTEXT)
                .round(15, 4, false).normalize().trimPrecision()
        // Rounding first absorbs residue from the π conversions so that 90 compares equal. Both
        // signs are listed because the remainder keeps its sign, and an invalid degree also counts
        // as undefined.
        if (!degree.isValid() || degree == DecimalValue(90L) || degree == DecimalValue(270L) ||
            degree == DecimalValue(-90L) || degree == DecimalValue(-270L)) return DecimalValue.UNDEFINED
    }
    return remainder
}

fun scaleByUnit(value: DecimalValue, isRadian: Boolean): DecimalValue {
    val unit = if (isRadian) DecimalValue.ONE
    else DecimalValue(180L).divide(ExpressionEvaluator.PI, ExpressionEvaluator.MATH_CONTEXT)
    return unit.multiply(value.trimPrecision())
}

/**
 * Gives the ranks for the shunting-yard pass. '(' at 0 is never popped by an operator, whose rank
 * is at least 1, and any unlisted character gets -1.
 */
fun Char.getOperatorPrecedence(): Int = when (this) {
    '(' -> 0; '+', '-' -> 1; '*', '/' -> 2; '$', '^' -> 3; '%' -> 4; '<' -> 5
    else -> -1
}

fun String.getOperatorPrecedenceOf(): Int =
    firstOrNull()?.getOperatorPrecedence() ?: -1

fun DecimalValue.trimPrecision(): DecimalValue {
    val number = this
    val scale = number.decimal.scale()
    val precision = number.decimal.precision()
    // Scale minus precision above 12 means more than 12 zeros follow the point before the first
    // significant digit. For example, scale 32 with precision 17, about 1.2e-16, becomes ZERO
    // unless its plain text starts with ONE's.
    if (scale - precision > 12 && precision > 12) {
        if (!number.toPlainText().startsWith(DecimalValue.ONE.toPlainText())) return DecimalValue.ZERO
    } else if (number.isInexact) {
        // Inexact values are rounded to 15 digits, but the rounded value is used only when it is
        // zero and the original had at least 15 digits or a scale above 15.
        val rounded = number.round(15, 6, true)
        if ((precision >= 15 || scale > 15) && rounded == DecimalValue.ZERO) return rounded
    } else if (precision >= 112) {
        return number.round(112, 6, false)
    }
    return number
}
