package app.calculator.ui

/** Who is told of a rewarded ad's reward (its type and amount); nobody while [listener] is null. */
class RewardState {
    @JvmField
    var listener: ((String, Int) -> Unit)? = null

    companion object {
        @JvmField
        val shared = RewardState()
    }
}
