package core

/** Lists kept by the calculators for the life of the process; the main screen clears them when it finishes. */
object CalcCache {
    @JvmField val firstList: MutableList<Any?> = ArrayList()
    @JvmField val secondList: MutableList<Any?> = ArrayList()
    @JvmField val thirdList: MutableList<Any?> = ArrayList()
    @JvmField val fourthList: MutableList<Any?> = ArrayList()
    @JvmField val fifthList: MutableList<Any?> = ArrayList()
    @JvmField val sixthList: MutableList<Any?> = ArrayList()
    @JvmField val seventhList: MutableList<Any?> = ArrayList()
    @JvmField val eighthList: MutableList<Any?> = ArrayList()
    @JvmField val ninthList: MutableList<Any?> = ArrayList()
    @JvmField val tenthList: MutableList<Any?> = ArrayList()
}

/** View lists kept for the life of the process; the main screen clears them when it finishes. */
object ViewCache {
    @JvmField val firstList: MutableList<Any?> = ArrayList()
    @JvmField val secondList: MutableList<Any?> = ArrayList()
}
