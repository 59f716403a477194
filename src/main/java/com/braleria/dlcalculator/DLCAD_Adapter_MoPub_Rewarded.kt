/*
 * Connects the Google Mobile Ads rewarded-video mediation API to MoPub rewarded videos. initialize
 * saves the context and listener and reads the ad unit id from the "parameter" server entry. It
 * then either reports success at once or starts MoPub SDK setup, and InitializationCallback sets
 * sdkInitialized when that setup finishes. loadAd registers this object as MoPub's listener and
 * either reports a cached ad or requests a new one. The MoPub callbacks that follow are passed on
 * as calls to rewardListener.
 */
package com.braleria.dlcalculator

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener
import com.google.internal.u481
import com.google.internal.ue30
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos

class DLCAD_Adapter_MoPub_Rewarded : MediationRewardedVideoAdAdapter, MoPubRewardedVideoListener {

    /**
     * Stored by initialize. The lifecycle, show and close paths cast it to Activity or assert it
     * is non-null, so initialize must run before them.
     */
    private var context: Context? = null
    internal var rewardListener: MediationRewardedVideoAdListener? = null
    private var adUnitId: String? = null
    /**
     * Set here when MoPub is already running, otherwise by InitializationCallback. onDestroy
     * clears it, and loadAd then fails until initialization completes again.
     */
    internal var sdkInitialized = false
    /**
     * Set only by an EXPIRED load failure and cleared by the next successful load. While it is
     * true, showVideo does nothing.
     */
    private var adExpired = false

    override fun onResume() {
        if (context is Activity)
            MoPub.onResume(context as Activity?)
    }

    override fun onPause() {
        if (context is Activity)
            MoPub.onPause(context as Activity?)
    }

    override fun onDestroy() {
        // Unregistering stops MoPub callbacks from reaching this adapter after it is destroyed.
        MoPubRewardedVideos.setRewardedVideoListener(null)
        sdkInitialized = false
        if (context is Activity)
            MoPub.onDestroy(context as Activity?)
    }

    override fun initialize(context: Context?, adRequest: MediationAdRequest?, userId: String?, rewardedVideoAdListener: MediationRewardedVideoAdListener?, serverParameters: Bundle?, mediationExtras: Bundle?) {
        this.context = context
        this.rewardListener = rewardedVideoAdListener
        if (context is Activity) {
            // A null or blank id fails initialization with an invalid-request error before any SDK
            // work starts.
            adUnitId = serverParameters?.getString("parameter")
            if (adUnitId.isNullOrBlank()) {
                rewardListener?.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST)
            } else {
                if (MoPub.isSdkInitialized()) {
                    sdkInitialized = true
                    rewardListener?.onInitializationSucceeded(this)
                } else {
                    // The ad unit id is also used as the key for the SDK configuration.
                    val sdkConfiguration = SdkConfiguration.Builder(adUnitId!!).build()
                    if (context is Activity)
                        MoPub.initializeSdk(context, sdkConfiguration, InitializationCallback(this))
                    else
                        rewardListener?.onAdFailedToLoad(this, AdRequest.ERROR_CODE_INVALID_REQUEST)
                }
            }
        } else
            rewardListener?.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST)
    }

    override fun isInitialized(): Boolean {
        return sdkInitialized
    }

    override fun loadAd(adRequest: MediationAdRequest?, serverParameters: Bundle?, mediationExtras: Bundle?) {
        // A load needs both a non-blank ad unit id and finished SDK initialization.
        if (adUnitId.isNullOrBlank() || !sdkInitialized) {
            rewardListener?.onAdFailedToLoad(this, AdRequest.ERROR_CODE_INVALID_REQUEST)
            return
        }

        // Registering on every load sends MoPub's load and playback callbacks to this instance.
        MoPubRewardedVideos.setRewardedVideoListener(this)
        // A video that is already cached is reported as loaded at once, without a new request.
        if (MoPubRewardedVideos.hasRewardedVideo(adUnitId!!))
            rewardListener?.onAdLoaded(this)
        else
            MoPubRewardedVideos.loadRewardedVideo(adUnitId!!)
    }

    override fun showVideo() {
        // Returns without any listener callback, so the caller gets no signal that nothing was
        // shown.
        if (adExpired || adUnitId.isNullOrBlank())
            return

        if (MoPubRewardedVideos.hasRewardedVideo(adUnitId!!)) {
            val showContext = context!!
            // Marking the ad as showing is best-effort; failures are ignored
            try {
                u481.ॱ(showContext, true)
                ue30.ॱ(true)
            } catch (e: Exception) {
            }
            MoPubRewardedVideos.showRewardedVideo(adUnitId!!)
        }
    }

    override fun onRewardedVideoLoadSuccess(adUnitId: String) {
        adExpired = false
        rewardListener?.onAdLoaded(this)
    }

    override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
        // EXPIRED becomes an internal error and is remembered in adExpired. Every other MoPub
        // error is reported as no fill.
        if (errorCode == MoPubErrorCode.EXPIRED) {
            adExpired = true
            rewardListener?.onAdFailedToLoad(this, AdRequest.ERROR_CODE_INTERNAL_ERROR)
        } else {
            rewardListener?.onAdFailedToLoad(this, AdRequest.ERROR_CODE_NO_FILL)
        }
    }

    override fun onRewardedVideoClosed(adUnitId: String) {
        val closeContext = context!!
        // Clearing the showing flag is best-effort; failures are ignored
        try {
            if (ue30.ˋ()) {
                u481.ॱ(closeContext, false)
                ue30.ॱ(false)
            }
        } catch (e: Exception) {
        }
        // onAdClosed is sent whether or not the try block above threw.
        rewardListener?.onAdClosed(this)
    }

    override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
        // The MoPub reward is not passed on. The listener always receives a RewardItemImpl,
        // followed by the completion call.
        rewardListener?.onRewarded(this, RewardItemImpl())
        rewardListener?.onVideoCompleted(this)
    }

    override fun onRewardedVideoClicked(adUnitId: String) {
        rewardListener?.onAdClicked(this)
        // One click is reported both as a click and as leaving the application.
        rewardListener?.onAdLeftApplication(this)
    }

    /**
     * A fixed reward with an empty type and an amount of 1, whatever MoPub granted.
     */
    inner class RewardItemImpl : RewardItem {
        override fun getType(): String {
            return ""
        }

        override fun getAmount(): Int {
            return 1
        }
    }

    override fun onRewardedVideoStarted(adUnitId: String) {
        // A start is reported as opened first, then as video started.
        rewardListener?.onAdOpened(this)
        rewardListener?.onVideoStarted(this)
    }

    /**
     * Playback errors are not passed on, so the mediation listener gets no callback for them.
     */
    override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {

    }

}
