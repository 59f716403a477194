package l3

class b_2(
    @JvmField val g: t3.k_2<k3.e_2<Any?>, Any?>,
    completion: k3.e_2<Any?>?
) : m3.g(completion) {

    /**
     * Progress: 0 not started, 1 block running, 2 finished. Any further resume throws.
     */
    @JvmField
    var f = 0

    // First resume runs the block, the second one hands back its result.
    public override fun invokeSuspend(result: Any?): Any? {
        return when (f) {
            0 -> {
                f = 1
                k3.h_2.p0(result)
                g.invoke(this)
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
