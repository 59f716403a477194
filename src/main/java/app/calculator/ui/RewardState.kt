package app.calculator.ui

/** Who is told of a rewarded ad's reward; nobody while [listener] is null. */
class RewardState {
    @JvmField
    var listener: Any? = null

    companion object {
        @JvmField
        val shared = RewardState()
    }
}
