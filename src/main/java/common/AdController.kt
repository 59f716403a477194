package common

import android.app.Activity

/** The premium screen's trial (rewarded ad) controller. No trial is offered, so it holds no ad to release. */
class AdController(val activity: Activity) {
    fun release() {}
}
