package core

import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.braleria.dlcalculator.DLCalculatorActivity

/**
 * AppLovin start-up result (kind 2, from DLCalculatorActivity.onCreate). The MAX adapter's
 * requests go through the Google SDK's gate, so nothing waits on this result.
 */
class InitCallback(val activity: DLCalculatorActivity, val kind: Int) : AppLovinSdk.SdkInitializationListener {
    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
    }
}
