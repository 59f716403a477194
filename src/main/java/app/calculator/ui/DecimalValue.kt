package app.calculator.ui

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * A BigDecimal with an "approximate" flag (set once a value went through double arithmetic) and
 * the two states that BigDecimal lacks: not-a-number and infinity. Any arithmetic on a NaN gives
 * NaN; on an infinity, infinity. Equality is numeric, so 0 equals 0.0.
 */
class DecimalValue private constructor(
  val value: BigDecimal,
  val approximate: Boolean,
  private val state: Int,
) : Comparable<DecimalValue> {
  companion object {
    private const val FINITE = 0
    private const val NOT_A_NUMBER = 1
    private const val INFINITE = 2
    /** Parsed from "" or a lone "-": no number yet; NaN-like in arithmetic. */
    private const val EMPTY = 3

    @JvmField val ZERO = DecimalValue(BigDecimal.ZERO, false)
    @JvmField val ONE = DecimalValue(BigDecimal.ONE, false)
    @JvmField val NAN = DecimalValue(BigDecimal.ZERO, false, NOT_A_NUMBER)
    /** The result of an angle where the function is undefined (tan 90°): NaN-like. */
    @JvmField val UNDEFINED = DecimalValue(BigDecimal.ZERO, false, NOT_A_NUMBER)
    @JvmField val INFINITY = DecimalValue(BigDecimal.ZERO, false, INFINITE)
    @JvmField val HUNDRED = DecimalValue(BigDecimal(100), false)
    /** The lowest value the value dialog accepts when a field has no other limit. */
    @JvmField val DEFAULT = ZERO
    @JvmField val DEFAULT_LIMIT = ZERO
    @JvmField val editorMode = ZERO
    /** The fallback of DecimalValue(text, fallback) that gives NaN for text that is no number. */
    @JvmField val FALLBACK = NAN
    @JvmField val parseMode = NAN

    /** [value] formatted with [format]; NaN and infinity as "NaN" and "Infinity". */
    @JvmStatic fun format(value: DecimalValue, format: DecimalFormat): String =
      if (value.isFinite()) format.format(value.value) else value.toPlainText()

    /** As [format]; without a format the plain number. */
    @JvmStatic fun formatDecimal(value: DecimalValue, format: DecimalFormat?): String =
      if (format == null) value.toPlainText() else format(value, format)

    @JvmStatic fun formatValue(value: DecimalValue, format: DecimalFormat?): String = formatDecimal(value, format)

    private fun parse(text: String): DecimalValue {
      val trimmed = text.trim()
      return if (trimmed.isEmpty() || trimmed == "-") DecimalValue(BigDecimal.ZERO, false, EMPTY) else DecimalValue(BigDecimal(trimmed), false)
    }
  }

  private constructor(other: DecimalValue) : this(other.value, other.approximate, other.state)

  constructor(value: BigDecimal, approximate: Boolean) : this(value, approximate, FINITE)

  /**
   * Parses a plain or scientific number ("12." too); "" and "-" give the empty value; anything else throws
   * NumberFormatException.
   */
  constructor(text: String) : this(parse(text))

  /** Parses [text], or takes [fallback] when it is no number (or empty). */
  constructor(text: String, fallback: DecimalValue) : this(
    try { parse(text).takeIf { !it.isEmpty } ?: fallback } catch (_: NumberFormatException) { fallback }
  )

  constructor(value: Long) : this(BigDecimal.valueOf(value), false)

  constructor(value: Double, approximate: Boolean) : this(
    if (value.isNaN() || value.isInfinite()) BigDecimal.ZERO else BigDecimal.valueOf(value),
    approximate,
    when {
      value.isNaN() -> NOT_A_NUMBER
      value.isInfinite() -> INFINITE
      else -> FINITE
    },
  )

  val decimal: BigDecimal get() = value
  val isInexact: Boolean get() = approximate
  val isNaN: Boolean get() = state == NOT_A_NUMBER || state == EMPTY
  val isEmpty: Boolean get() = state == EMPTY
  val isInfinite: Boolean get() = state == INFINITE

  fun isFinite(): Boolean = state == FINITE

  fun isValid(): Boolean = isFinite()

  // The currency screen's names: not a finite number (NaN, empty, infinite); the value as a Double.
  val isInvalid: Boolean get() = !isFinite()

  fun toDoubleValue(): Double = toDouble()

  fun isComputableWith(other: DecimalValue): Boolean = isFinite() && other.isFinite()

  fun inexactWith(other: DecimalValue): Boolean = approximate || other.approximate

  private inline fun combine(other: DecimalValue, op: (BigDecimal, BigDecimal) -> BigDecimal): DecimalValue = when {
    isNaN || other.isNaN -> NAN
    isInfinite || other.isInfinite -> INFINITY
    else -> DecimalValue(op(value, other.value), inexactWith(other))
  }

  fun add(other: DecimalValue): DecimalValue = combine(other) { a, b -> a.add(b) }

  fun subtract(other: DecimalValue): DecimalValue = combine(other) { a, b -> a.subtract(b) }

  fun multiply(other: DecimalValue): DecimalValue = combine(other) { a, b -> a.multiply(b) }

  /** Division by zero gives NaN, which callers show as an error. */
  fun divide(other: DecimalValue, mc: MathContext): DecimalValue =
    if (other.isFinite() && other.value.signum() == 0) NAN else combine(other) { a, b -> a.divide(b, mc) }

  fun divide(other: DecimalValue): DecimalValue = divide(other, MathContext.DECIMAL128)

  fun abs(): DecimalValue = if (isFinite()) DecimalValue(value.abs(), approximate) else this

  /** [mode] is one of BigDecimal's ROUND_ constants (0 UP ... 6 HALF_EVEN). */
  fun setScale(scale: Int, mode: Int, approximate: Boolean): DecimalValue =
    if (isFinite()) DecimalValue(value.setScale(scale, RoundingMode.valueOf(mode)), approximate) else this

  fun scale(scale: Int, mode: Int, approximate: Boolean): DecimalValue = setScale(scale, mode, approximate)

  /** Rounds to [places] decimal places. */
  fun round(places: Int, mode: Int, approximate: Boolean): DecimalValue = setScale(places, mode, approximate)

  fun normalize(): DecimalValue =
    if (isFinite()) DecimalValue(if (value.signum() == 0) BigDecimal.ZERO else value.stripTrailingZeros(), approximate) else this

  fun toDouble(): Double = when (state) {
    NOT_A_NUMBER, EMPTY -> Double.NaN
    INFINITE -> Double.POSITIVE_INFINITY
    else -> value.toDouble()
  }

  fun toPlainText(): String = when (state) {
    NOT_A_NUMBER -> "NaN"
    EMPTY -> ""
    INFINITE -> "Infinity"
    else -> value.toPlainString()
  }

  override fun compareTo(other: DecimalValue): Int = when {
    state != other.state -> state.compareTo(other.state)
    else -> value.compareTo(other.value)
  }

  override fun equals(other: Any?): Boolean = other is DecimalValue && compareTo(other) == 0

  override fun hashCode(): Int = if (isFinite()) normalize().value.hashCode() else state

  override fun toString(): String = toPlainText()
}
