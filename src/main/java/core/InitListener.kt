package core

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/** Google Mobile Ads start-up result: the ad requests waiting in AdManager's gate run. */
class InitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        AdManager.onPrimaryReady()
    }
}
