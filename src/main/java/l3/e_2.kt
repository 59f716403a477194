package l3

class e_2(
    completion: k3.e_2<Any?>?,
    context: k3.k_2?,
    @JvmField val g: t3.o_2<Any?, k3.e_2<Any?>, Any?>,
    @JvmField val h: Any?
) : m3.c_2(completion, context) {

    /**
     * Progress: 0 not started, 1 block running, 2 finished. Any third resume throws.
     */
    @JvmField
    var f = 0

    // First resume runs the block with its receiver, the second one hands back its result.
    public override fun invokeSuspend(result: Any?): Any? {
        return when (f) {
            0 -> {
                f = 1
                k3.h_2.p0(result)
                // h is handed to g as its first argument, ahead of this continuation.
                g.invoke(h, this)
            }
            1 -> {
                f = 2
                k3.h_2.p0(result)
                result
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
