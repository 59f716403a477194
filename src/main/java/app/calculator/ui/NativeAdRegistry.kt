package app.calculator.ui

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.braleria.dlcalculator.R
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * The native ad views loaded for the app's list slots (slot 1: the help screen), the launch that
 * waits for a slot's ad, and the slots' ad unit ids; plus the text styles of those ad views.
 */
object NativeAdRegistry {
    @JvmField
    val loadedAdViews: MutableMap<Int, ArrayList<View>?> = HashMap()

    @JvmField
    val pendingLaunches: MutableMap<Int, Any?> = HashMap()

    @JvmField
    val adUnitIds: Array<Any?> = arrayOf(
        AdConfig.decodeId(0, AdConfig.ENCODED_IDS),
        AdConfig.decodeId(1, AdConfig.ENCODED_IDS),
        AdConfig.decodeId(2, AdConfig.ENCODED_IDS),
    )

    /** Destroys the ad views of [slot] and empties it. */
    @JvmStatic
    fun release(slot: Int) {
        loadedAdViews[slot]?.forEach { (it as? NativeAdView)?.destroy() }
        loadedAdViews.remove(slot)
    }

    /** The theme's text colour; callers set the exact colour of each line afterwards. */
    @JvmStatic
    fun applyThemeStyle(view: TextView, themeId: Int) {
        view.setTextColor(CalculatorUtils2.getTextColorForTheme(themeId, true))
    }

    /** The list's medium text size. */
    @JvmStatic
    fun applyTextStyle(context: Context, view: TextView) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.text_size_medium).toFloat())
    }
}
