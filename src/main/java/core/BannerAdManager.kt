package core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.work.r_2
import app.calculator.ui.AdConfig
import app.calculator.ui.CalculatorUtils
import app.calculator.ui.NativeAdBannerView
import app.calculator.ui.ViewActionHandler
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R

/**
 * The activity's bottom banner: it picks the network from the remote mediator line, loads the
 * banner into the activity's banner frame and keeps it across pause, resume and reloads.
 */
class BannerAdManager(val activity: DLCalculatorActivity) {
    /** 1 shows the bottom banner; 0 leaves it out. */
    @JvmField var adMode = 1
    @JvmField var started = false
    @JvmField var context: Context? = activity
    @JvmField var networkName = "none"
    @JvmField var mediator: List<String> = parseMediator("admob")
    @JvmField var resumed = false
    @JvmField var pauseTime = 0L
    @JvmField var adView: NativeAdBannerView? = null
    @JvmField var adViewReady = false
    @JvmField var maxAdView: MaxAdView? = null

    private val handler = Handler(Looper.getMainLooper())
    private var retryTask: BannerTask? = null

    private fun frame(): FrameLayout? = activity.findViewById(R.id.ad_banner_frame)

    /** Sets the banner frame's height in dp; 0 hides the banner area. */
    fun setHeight(dp: Float) {
        val frame = frame() ?: return
        frame.layoutParams = frame.layoutParams.also { it.height = CalculatorUtils.dpToPx(activity, dp).toInt() }
    }

    /** Destroys the current banner views; the next start() loads a new one. */
    fun reset() {
        retryTask?.let { handler.removeCallbacks(it) }
        retryTask = null
        destroyBanner(adView)
        adView?.destroy()
        adView = null
        adViewReady = false
        maxAdView?.let {
            frame()?.removeView(it)
            it.destroy()
        }
        maxAdView = null
        networkName = "none"
    }

    /** Loads the banner of the first network in the mediator line (AdMob unless it names MAX). */
    fun start() {
        val ctx = context ?: return
        if (isAdFree(ctx)) {
            setHeight(0f)
            return
        }
        if (mediator.firstOrNull() == "max") {
            setHeight(50f)
            maxAdView = MaxAdView(AdConfig.decodeId(1, AdConfig.ENCODED_IDS), activity).also {
                it.setListener(MaxBannerListener())
                frame()?.addView(it, FrameLayout.LayoutParams(-1, -1))
                it.loadAd()
            }
        } else {
            AdManager.runWhenReady(ctx, ViewActionHandler(this, AdConfig.decodeId(0, AdConfig.ENCODED_IDS), REFRESH_SECONDS, 0))
        }
    }

    /** A pending retry does not run while the activity is paused; onResume reloads instead. */
    fun saveState(context: Context?) {
        retryTask?.let { handler.removeCallbacks(it) }
        retryTask = null
    }

    fun needsReload(): Boolean = adView == null && maxAdView == null

    /** The banner width in dp: the screen width. */
    fun getBannerWidth(): Int {
        val metrics = activity.resources.displayMetrics
        return (metrics.widthPixels / metrics.density).toInt()
    }

    fun attachBanner(banner: NativeAdBannerView?) {
        if (banner != null) frame()?.addView(banner)
    }

    /** Loads the banner again after one refresh interval. */
    fun scheduleRetry() {
        val task = BannerTask(this, 1)
        retryTask = task
        handler.postDelayed(task, REFRESH_SECONDS * 1000L)
    }

    /** Records the network whose banner is showing ("none" when it failed). */
    fun loadFallback(network: String, loaded: Boolean) {
        networkName = if (loaded) network else "none"
    }

    private inner class MaxBannerListener : MaxAdViewAdListener {
        override fun onAdLoaded(ad: MaxAd) = loadFallback("max", true)
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            loadFallback("max", false)
            scheduleRetry()
        }
        override fun onAdDisplayed(ad: MaxAd) {}
        override fun onAdHidden(ad: MaxAd) {}
        override fun onAdClicked(ad: MaxAd) {}
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
        override fun onAdExpanded(ad: MaxAd) {}
        override fun onAdCollapsed(ad: MaxAd) {}
    }

    companion object {
        /** Seconds between banner refreshes, and between retries after a failed load. */
        const val REFRESH_SECONDS = 60

        /** Paid users see no banner. */
        @JvmStatic
        fun isAdFree(context: Context?): Boolean = context != null && r_2.h(context).adFree

        /** The remote mediator line: network names separated by commas, in order of preference. */
        @JvmStatic
        fun parseMediator(line: String): List<String> =
            line.split(',').map { it.trim().lowercase() }.filter { it.isNotEmpty() }

        /** Takes the banner view out of the frame; the view itself is destroyed by its owner. */
        @JvmStatic
        fun destroyBanner(banner: NativeAdBannerView?) {
            (banner?.parent as? ViewGroup)?.removeView(banner)
        }
    }
}
