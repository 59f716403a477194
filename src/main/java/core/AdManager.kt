package core

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.sdk.AppLovinSdk
import com.braleria.dlcalculator.DLCAD_Adapter_AdFit
import com.braleria.dlcalculator.DLCAD_Adapter_AdMob
import com.braleria.dlcalculator.DLCAD_Adapter_MAX
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * Process-wide ad state: the one registry of live mediation adapters (banners in [adapters],
 * interstitials in [extraAdapters]), the once-per-process SDK start flags, and the gate that runs
 * an ad request once the Google Mobile Ads SDK has started.
 */
object AdManager {
    @JvmField
    val adapters: MutableList<Any> = ArrayList()

    @JvmField
    val extraAdapters: MutableList<Any> = ArrayList()

    @JvmField
    var primaryInitialized = false

    @JvmField
    var secondaryInitialized = false

    /** The Amazon app key is kept encoded; this build holds no copy of it and decodes nothing. */
    @JvmField
    val keyData = IntArray(0)

    private var primaryReady = false
    private val waiting = ArrayList<(Any?) -> Any?>()

    /** Returns a placeholder key: the real key is not decoded here. */
    @JvmStatic
    fun decodeKey(index: Int, data: IntArray): String = "key-$index-${data.size}"

    /** Google Mobile Ads. */
    object PrimarySdk {
        fun initialize(context: Context, listener: OnInitializationCompleteListener) =
            MobileAds.initialize(context, listener)
    }

    /** AppLovin, which the MAX adapter's requests need. */
    object SecondarySdk {
        fun initialize(context: Context, listener: AppLovinSdk.SdkInitializationListener) =
            AppLovinSdk.initializeSdk(context, listener)
    }

    @JvmStatic
    fun primarySdk() = PrimarySdk

    @JvmStatic
    fun secondarySdk() = SecondarySdk

    /**
     * Runs [action] with true on the main thread once the Google Mobile Ads SDK has started,
     * starting it first when nothing has yet; with no context it runs at once with false.
     */
    @JvmStatic
    fun runWhenReady(context: Context?, action: (Any?) -> Any?) {
        if (context == null) {
            action(false)
            return
        }
        if (primaryReady) {
            Handler(Looper.getMainLooper()).post { action(true) }
            return
        }
        waiting.add(action)
        if (!primaryInitialized) {
            primarySdk().initialize(context.applicationContext ?: context, InitListener())
            primaryInitialized = true
        }
    }

    /** Called by [InitListener] when the SDK has started: the queued requests run. */
    @JvmStatic
    fun onPrimaryReady() {
        primaryReady = true
        val actions = ArrayList(waiting)
        waiting.clear()
        for (action in actions) action(true)
    }

    @JvmStatic
    fun destroyAdapter(adapter: Any) {
        when (adapter) {
            is DLCAD_Adapter_AdMob -> adapter.TreatOnDestroy()
            is DLCAD_Adapter_MAX -> adapter.TreatOnDestroy()
            is DLCAD_Adapter_AdFit -> adapter.TreatOnDestroy()
        }
    }

    /** A banner that loaded replaces the others: they are destroyed and dropped. */
    @JvmStatic
    fun destroyOtherBanners(adapter: Any) = destroyOthers(adapters, adapter)

    @JvmStatic
    fun destroyOtherInterstitials(adapter: Any) = destroyOthers(extraAdapters, adapter)

    /** A banner that failed is destroyed and dropped. */
    @JvmStatic
    fun destroyBanner(adapter: Any) {
        destroyAdapter(adapter)
        adapters.remove(adapter)
    }

    @JvmStatic
    fun destroyInterstitial(adapter: Any) {
        destroyAdapter(adapter)
        extraAdapters.remove(adapter)
    }

    // Backwards, so removeAt never shifts an index not yet visited.
    private fun destroyOthers(list: MutableList<Any>, keep: Any) {
        for (i in list.indices.reversed()) {
            if (list[i] !== keep) {
                destroyAdapter(list[i])
                list.removeAt(i)
            }
        }
    }
}
