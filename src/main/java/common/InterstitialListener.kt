package common

import android.content.Context
import android.media.AudioManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.braleria.dlcalculator.DLCAD_Adapter_MAX
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import sound.VolumeState

/**
 * Events of the MAX adapter's MAX interstitial. On close the music stream muted for the ad
 * (VolumeState) is turned up again.
 */
class InterstitialListener(
    val adapter: DLCAD_Adapter_MAX,
    val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>,
    val context: Context,
) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        adapter.useNativeInterstitial = false
        adapter.interstitialCallback = callback.onSuccess(MediationInterstitialAd { adapter.ShowInterstitial(it) })
        adapter.OnDestroyOtherInterstitials()
    }

    override fun onAdDisplayed(ad: MaxAd) {
        adapter.interstitialCallback?.onAdOpened()
    }

    override fun onAdHidden(ad: MaxAd) {
        if (VolumeState.muted) {
            try {
                (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
            } catch (e: Exception) {
            }
            VolumeState.muted = false
        }
        adapter.interstitialCallback?.onAdClosed()
    }

    override fun onAdClicked(ad: MaxAd) {
        adapter.interstitialCallback?.reportAdClicked()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        adapter.ThrowNoFillErrorAndCallNextInterstitialAd(callback)
        adapter.OnDestroyThisInterstitial()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        adapter.interstitialCallback?.onAdFailedToShow(AdError(0, error.message, "undefined"))
    }
}
