package core

/**
 * Restarts the bottom banner: kinds 0 and 1 (reload after a resume or a failed load) start it
 * again, kind 3 (blank mediator line at launch) runs the activity's loadAds() again.
 */
class BannerTask(val manager: BannerAdManager, val kind: Int) : Runnable {
    override fun run() {
        if (manager.activity.isFinishing || manager.activity.isDestroyed) return
        when (kind) {
            3 -> manager.activity.loadAds()
            else -> manager.start()
        }
    }
}
