package app.calculator.ui

/** Outcome of an ExpressionEvaluator. CalcCore.showErrorToast switches on the declaration order. */
enum class EvalStatus {
  NORMAL,
  DIVIDE_BY_ZERO,
  BIG_NUMBER,
  INVALID_EXPRESSION,
}
