package app.calculator.ui

/**
 * The app's ad unit ids. They are held encoded ([ENCODED_IDS]); this build decodes nothing and
 * hands each slot a placeholder id, which the ad SDKs' stand-ins accept.
 */
object AdConfig {
    @JvmField
    val ENCODED_IDS: IntArray = encodedIds

    @JvmStatic
    fun decodeId(index: Int, ids: IntArray): String = "ad-unit-$index"
}
