/*
 * When MoPub SDK setup finishes, marks the adapter initialized so loadAd can proceed, and reports
 * success to its listener.
 */
package com.braleria.dlcalculator

import com.mopub.common.SdkInitializationListener

internal class InitializationCallback(private val adapter: DLCAD_Adapter_MoPub_Rewarded) : SdkInitializationListener {

    override fun onInitializationFinished() {
        adapter.sdkInitialized = true
        adapter.rewardListener?.onInitializationSucceeded(adapter)
    }

}
