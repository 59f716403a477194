/*
 * Holds one calculation-history entry and its displayed result text. Only the constructor taking a
 * CalculatorPanel fills result at once; the others leave it empty until formatResult runs.
 * formatResult evaluates the stored expression in radians mode and formats it with the panel's
 * number settings.
 */
package app.calculator.ui

class HistoryData(
  @JvmField val id: Long,
  @JvmField val type: EntryType,
  @JvmField var title: String,
  @JvmField val sort: Int,
  @JvmField var timeStamp: Long,
  @JvmField var expression: String
) {

  var result = ""

  constructor(sort: Int, timeStamp: Long, expression: String) : this(0L, EntryType.NORMAL, "", sort, timeStamp, expression)

  constructor(
    panel: CalculatorPanel,
    id: Long,
    type: EntryType,
    title: String,
    sort: Int,
    timeStamp: Long,
    expression: String
  ) : this(id, type, title, sort, timeStamp, expression) {
    formatResult(panel)
  }

  fun formatResult(panel: CalculatorPanel) {
    // Multiplication signs are inserted before evaluating, and the angle unit is fixed to radians
    // here.
    val evaluate = ExpressionEvaluator(insertMultiplySigns(expression, false), true)
    result = if (evaluate.status == EvalStatus.NORMAL) {
      val longFormat = panel.longFormat
      val numberFormat = panel.numberFormat
      val decimalSeparator = panel.decimalSeparator
      val numberString = PickerDialogHelper.formatScientificOrPlain(
        evaluate.result,
        panel.shortFormat,
        longFormat
      ).let {
        PickerDialogHelper.formatNumberPart(it, numberFormat, decimalSeparator, true).let {
          if (it.contains("{pow")) PickerDialogHelper.formatScientific(it, numberFormat, decimalSeparator, true)
          else it
        }.let {
          // A dangling decimal separator is dropped, so with '.' as the separator "12." becomes
          // "12".
          if (it.endsWith(decimalSeparator.toString())) it.substring(0, it.length - 1)
          else it
        }
      }
      numberString
    } else {
      ""
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is HistoryData) return false

    if (id != other.id) return false
    if (type != other.type) return false
    if (title != other.title) return false
    if (sort != other.sort) return false
    if (timeStamp != other.timeStamp) return false
    if (expression != other.expression) return false
    if (result != other.result) return false

    return true
  }

  /**
   * Uses the same seven fields as equals. Because title, timeStamp, expression and result are
   * mutable, changing any of them changes the hash of an entry.
   */
  override fun hashCode(): Int {
    var result1 = id.hashCode()
    result1 = 31 * result1 + type.hashCode()
    result1 = 31 * result1 + title.hashCode()
    result1 = 31 * result1 + sort
    result1 = 31 * result1 + timeStamp.hashCode()
    result1 = 31 * result1 + expression.hashCode()
    result1 = 31 * result1 + result.hashCode()
    return result1
  }

  override fun toString(): String {
    return "HistoryData(id=$id, type=$type, title=$title, sort=$sort, timeStamp=$timeStamp, expression=$expression, result=$result)"
  }
}
