/*
 * Runs the calculator app's main screen. It applies the saved theme, configures the ad SDKs'
 * consent and one-time initialization, records first-run and version data in shared preferences,
 * and picks which calculator to open from the launch intent or the saved startup choice. The
 * lifecycle callbacks drive the ad managers. onCreate requests remote settings and preloads an
 * interstitial, onResume reloads or resumes the banner and adapters, onPause pauses them and saves
 * usage days, and onDestroy releases them on a real finish. calcToOpen carries pending navigation
 * from onCreate and onNewIntent to onResume, which acts on it only while needsStartupNav is set.
 * onKeyUp maps MENU to the drawer or the overflow menu, and BACK to a chain of per-page steps that
 * ends in a double-press exit flow.
 */
package com.braleria.dlcalculator

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.work.r_2
import app.calculator.ui.AboutFragment
import app.calculator.ui.CalculatorActivityTask
import app.calculator.ui.CalculatorUtils
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.HelpScreen
import app.calculator.ui.MenuFragment
import app.calculator.ui.PickerDialogHelper
import app.calculator.ui.ResultHandler
import app.calculator.ui.TimeZonePickerFragment
import app.calculator.ui.WebFragment
import app.calculator.ui.applyStatusBarColor
import app.calculator.ui.applyThemeBackground
import app.calculator.ui.closeExtraPages
import app.calculator.ui.findMenuFragment
import app.calculator.ui.getVisibleScreenCode
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.google.firebase.analytics.FirebaseAnalytics
import config.RemoteSettings
import core.ActivityCallback
import core.ActivityUtils
import core.AdManager
import core.BannerAdManager
import core.BannerTask
import core.CalcCache
import core.ExitAdListener
import core.InitCallback
import core.InitListener
import core.InterstitialAdManager
import core.ToastState
import core.UsageTracker
import core.ViewCache
import fullscreen.ExitAds
import app.calculator.ui.NativeAdRegistry
import prefs.PrefsHelper
import java.util.Calendar
import java.util.Locale

class DLCalculatorActivity : AppCompatActivity() {

    /**
     * Assigned first thing in onCreate; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences
    
    @JvmField
    var bannerAds: BannerAdManager? = null
    /**
     * Builds the banner manager for this activity on first use and reuses it after that. Because
     * the field is public, code elsewhere may null it, and this getter then builds a new one.
     */
    fun getBannerAds(): BannerAdManager {
        if (bannerAds == null)
            bannerAds = BannerAdManager(this)

        return bannerAds!!
    }

    @JvmField
    var interstitialAds: InterstitialAdManager? = null
    /**
     * Like getBannerAds, but it adopts the shared InterstitialAdManager.instance instead of
     * creating its own manager.
     */
    fun getInterstitialAds(): InterstitialAdManager {
        if (interstitialAds == null)
            interstitialAds = InterstitialAdManager.instance

        return interstitialAds!!
    }

    /**
     * Created on demand through the isInitialized checks in onResume, onPause and onDestroy.
     */
    lateinit var usageTracker: UsageTracker

    /**
     * "NO" means nothing is pending and "FIRST" means the startup choice is read from prefs; any
     * other value is a calculator id that came from an intent.
     */
    var calcToOpen = "NO"
    var themeId = 0
    /**
     * Time of the last "press back again" toast. A second BACK within 2000 ms of it moves on to
     * the exit step.
     */
    var lastExitPromptTime: Long = 0
    var createdTime: Long = 0
    var lastPauseTime: Long = 0
    var needsStartupNav = false
    var showExitTip = false
    var firstRun = false
    /**
     * Blocks repeat remote-settings requests; it is reset only in onCreate, so each activity
     * instance asks once.
     */
    var pendingAdRefresh = false
    var dialogShown = false
    var startupShown = false
    /**
     * While less than 60 000 ms have passed since this time, an exit BACK calls finishAffinity
     * with no prompt.
     */
    var lastAdTime: Long = 0
    var drawerMode = DrawerLayout.LOCK_MODE_UNLOCKED
    var menuLoaded = false
    /**
     * Set only when onCreate finishes a duplicate launcher instance, so that onDestroy leaves the
     * shared ad state of the live instance alone.
     */
    private var launcherDuplicate = false

    /** Locks or unlocks the drawer (a DrawerLayout lock mode). */
    fun applyDrawerMode(mode: Int) {
        // Uses a nullable lookup, so this does nothing if the layout has no drawer_layout or is
        // not yet set.
        findViewById<DrawerLayout?>(R.id.drawer_layout)?.setDrawerLockMode(mode)
    }

    /** After a purchase: a premium user's banner is removed; the drawer list is refreshed. */
    fun updateTheme(adFree: Boolean) {
        if (adFree) getBannerAds().setHeight(0f)
        findMenuFragment(this)?.refreshMenuItems(false)
    }

    /**
     * Both launchers are registered while the activity is being built, as the Activity Result API
     * requires. ResultHandler tells them apart by the codes 0 and 1.
     */
    val exitLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultHandler(this, 0))

    val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultHandler(this, 1))

    /**
     * Starts one RemoteSettings update; the callback variant is 0 on a first run and 1 otherwise.
     * It must run after firstRun is decided, because it branches on that flag.
     */
    fun requestConsent() {
        if (pendingAdRefresh) return
        
        pendingAdRefresh = true
        if (firstRun) {
            RemoteSettings.update(this, ActivityCallback(this, 0))
        } else {
            RemoteSettings.update(this, ActivityCallback(this, 1))
        }
    }

    /**
     * A missing or blank ToCalID extra becomes "NO". With no extra, firstTime true gives "FIRST"
     * and false gives "NO". An extra such as "NOR" closes the extra pages and returns "NOR".
     */
    fun resolveCalcId(intent: Intent?, firstTime: Boolean): String {
        val inputID = intent?.let {
            (it.getStringExtra("com.braleria.dlcalculator.ToCalID") ?: "").let { extra ->
                if (CalculatorUtils.isBlank(extra)) "NO" else extra
            }
        } ?: "NO"
        
        return if (inputID == "NO") {
            if (firstTime) "FIRST" else "NO"
        } else {
            closeExtraPages(this, false)
            inputID
        }
    }

    /**
     * Starts the banner pipeline at most once per manager, guarded by started, and only when
     * adMode is nonzero. Ad-free users get a zero-height banner instead.
     */
    fun loadAds() {
        val tmpDBT = getBannerAds()
        if (tmpDBT.adMode != 0 && !tmpDBT.started) {
            val adContext = tmpDBT.context
            if (BannerAdManager.isAdFree(adContext)) {
                tmpDBT.setHeight(0f)
            } else {
                tmpDBT.reset()
                tmpDBT.networkName = "none"
                // When there is no context or no mediator line, the banner is not started;
                // BannerTask variant 3 is posted to run 1000 ms later.
                if (CalculatorUtils.isBlank(if (adContext == null) "" else RemoteSettings.getString(adContext, "and_ad_mediator_line", "")))
                    Handler(Looper.getMainLooper()).postDelayed(BannerTask(tmpDBT, 3), 1000)
                else {
                    // This branch is reached only with a non-null context and a non-blank mediator
                    // line, so the "admob" default is not what gets parsed here.
                    tmpDBT.mediator = BannerAdManager.parseMediator(
                        if (adContext != null) RemoteSettings.getString(
                            adContext,
                            "and_ad_mediator_line",
                            "admob"
                        ) else ""
                    )
                    tmpDBT.started = true
                    tmpDBT.start()
                }
            }
        }
        
        // When PickerDialogHelper allows the "exit" ad, CalculatorActivityTask variant 0 runs 200
        // ms later on the main thread.
        if (PickerDialogHelper.shouldShowAd(this, "exit", 0)) {
            Handler(Looper.getMainLooper()).postDelayed(CalculatorActivityTask(this, 0), 200)
        }
    }

    /**
     * "NO" does nothing. Any other id clears calcToOpen first, so a later onResume does not
     * navigate twice.
     */
    fun openCalculator(id: String) {
        if (id != "NO") {
            calcToOpen = "NO"
            var targetID = id
            if (targetID == "FIRST") {
                // Each array entry is split on ':' into at most two parts, and the trimmed first
                // part is the id; "NOR:..." gives "NOR".
                val scList = resources.getStringArray(R.array.list_calculator).map {
                    CalculatorUtils.splitToArray(it, ':', 2, false)[0].trim()
                }

                targetID = try {
                    // getString throws ClassCastException if the key holds another type, which is
                    // why each read falls back inside try/catch.
                    prefs.getString("NK_Startup", "LAST") ?: "LAST"
                } catch (ignore: Exception) { "LAST" }.trim()

                if (targetID == "LAST")
                    targetID = try {
                        prefs.getString(
                            "NK_Last",
                            "NOR"
                        ) ?: "NOR"
                    } catch (ignore: Exception) { "NOR" }

                if (targetID !in scList) targetID = "NOR"
            }
            // Fully qualified so that it calls the top-level function in app.calculator.ui rather
            // than recursing into this method.
            app.calculator.ui.openCalculator(this, targetID)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = PrefsHelper.getPreferences(applicationContext)

        /***** [Theme] - START ******/
        val themeStr = try {
            prefs.getString("dlc_theme", "0") ?: "0"
        } catch (ignore: Exception) { "0" }
        
        // A stored theme that is not a number falls back to theme 0.
        themeId = themeStr.toIntOrNull() ?: 0

        val keepScreenOnValue = try { prefs.getBoolean("KeepScreenOn", false) } catch (ignore: Exception) { false }
        PickerDialogHelper.setKeepScreenOn(this, keepScreenOnValue)
        /***** [Theme] - END ******/

        createdTime = System.currentTimeMillis()
        // createdTime is set just above and is read by the BACK handler, which never exits within
        // 1500 ms of creation.
        lastPauseTime = System.currentTimeMillis()
        showExitTip = false
        firstRun = false
        pendingAdRefresh = false
        dialogShown = false
        startupShown = false

        /***** [Launcher] - START ******/
        if (!isTaskRoot
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && intent.action == Intent.ACTION_MAIN
        ) {
            // A launcher intent that lands on a task this app already runs would stack a second
            // copy. It is finished before any layout or ad setup takes place.
            launcherDuplicate = true
            finish()
            return
        }
        /***** [Launcher] - END ******/

        if (!resources.getBoolean(R.bool.fix_orientation))
            // When fix_orientation is false, rotation is freed here; otherwise the orientation set
            // in the manifest stays in force.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        // The theme must be set before setContentView so that the inflated views pick it up.
        setTheme(androidx.constraintlayout.widget.ThemeAndScreenState.activityStyle(themeId))
        setContentView(R.layout.activity_dlcalculator)

     /***** [AdSDK] - START ******/
        if (!r_2.v(this)) {
            // The whole ad SDK block runs only when r_2.v(this) returns false.
            val adEUMode = r_2.t(this)
            val adConsent = r_2.e(this)

            /***** [AdSDK] - ADCOLONY ******/
            AdColonyMediationAdapter.getAppOptions().apply {
                // GDPR is flagged as required unless the mode is "NONEU", and the consent string
                // is "1" only for "ACCEPT". For example, "EU" with "DENY" gives required=true and
                // "0".
                setPrivacyFrameworkRequired("GDPR", adEUMode != "NONEU")
                setPrivacyConsentString("GDPR", if (adConsent == "ACCEPT") "1" else "0")
            }

            /***** [AdSDK] - AMAZON ******/
            AdRegistration.getInstance(AdManager.decodeKey(6, AdManager.keyData), this)
            AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.ADMOB))
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            AdRegistration.useGeoLocation(false)
            // The Amazon consent status is set only in "EU" mode: "ACCEPT" maps to EXPLICIT_YES,
            // "DENY" to EXPLICIT_NO, and anything else to UNKNOWN.
            if (adEUMode == "EU") {
                AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.CMP_NOT_DEFINED)
                AdRegistration.setConsentStatus(when (adConsent) {
                    "ACCEPT" -> AdRegistration.ConsentStatus.EXPLICIT_YES
                    "DENY" -> AdRegistration.ConsentStatus.EXPLICIT_NO
                    else -> AdRegistration.ConsentStatus.UNKNOWN
                })
            }

            /***** [AdSDK] - INNERACTIVE ******/
            InneractiveAdManager.setMuteVideo(true)

            // The flags are static on AdManager, so each SDK is initialized once per process even
            // when the activity is recreated.
            if (!AdManager.primaryInitialized) {
                AdManager.primarySdk().initialize(this, InitListener())
                AdManager.primaryInitialized = true
            }

            if (!AdManager.secondaryInitialized) {
                AdManager.secondarySdk().initialize(this, InitCallback(this, 2))
                AdManager.secondaryInitialized = true
            }

        }

        val analyticsPrefs: SharedPreferences? = PrefsHelper.getPreferences(applicationContext)
        val analyticsConsent = try {
            // A missing or unreadable value counts as "ACCEPT", so collection stays on unless some
            // other value is stored.
            analyticsPrefs?.getString("APPREFCONST_GPAN", "ACCEPT") ?: "ACCEPT"
        } catch (ignore: Exception) { "ACCEPT" }
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(
            analyticsConsent == "ACCEPT"
        )

        androidx.constraintlayout.widget.ThemeAndScreenState.colorToolbar(this, R.id.ToolbarLayout, themeId, false)
        setSupportActionBar(findViewById(R.id.ToolbarLayout))

        window?.decorView?.let {
            // importantForAutofill exists only from API 26; the setting keeps the whole view tree
            // out of autofill.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) it.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }

        applyStatusBarColor(); applyThemeBackground()
        
        // A saved state means the activity is being recreated. Extra pages are closed with true,
        // and the global restored flag is raised.
        if (savedInstanceState != null) {
            closeExtraPages(this, true)
            androidx.constraintlayout.widget.ThemeAndScreenState.restoredFromState = true
        }

        // firstTime is true, so a launch without an id yields "FIRST". needsStartupNav stays
        // false, so onResume does not navigate until something else sets it.
        calcToOpen = resolveCalcId(intent, true)
        needsStartupNav = false

        // CalculatorActivityTask variant 1 runs on a new background thread rather than the main
        // thread.
        Thread(CalculatorActivityTask(this, 1)).start()

        val tmpPrefs = PrefsHelper.getPreferences(applicationContext)
        val editor = tmpPrefs.edit()

        /***** VersionData ******/
        val nowTime = System.currentTimeMillis()
        val packageInfo = packageManager?.getPackageInfo(packageName, 0)
        val thisVerCode = packageInfo?.let {
            // longVersionCode exists from API 28; older devices use the deprecated int. Missing
            // package info gives 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else @Suppress("DEPRECATION") it.versionCode.toLong()
        } ?: 1L

        val lastVer = try {
            // Values are stored as strings. An empty or malformed value makes toLong throw, and
            // the result is 0, read as "not recorded".
            tmpPrefs.getString("App_Version_Last", "")?.toLong() ?: 0L
        } catch (e: Exception) { 0L }
        
        val appFirstExecuteTime = try {
            tmpPrefs.getString("App_Execute_First", "")?.toLong() ?: 0L
        } catch (e: Exception) { 0L }

        // A failure in the check below makes the run count as a first run
        var treatAsNewUser = appFirstExecuteTime == 0L
        if (appFirstExecuteTime != 0L) {
            // EXISTING USER
            /***** UserLevel - Salmon ******/
            try {
                // Once 30 days have passed since the first execute time, r_2.B is called with
                // "user_vip_salmon".
                if (CalculatorUtils.hasDaysPassed(appFirstExecuteTime, 30))
                    r_2.B(this, "user_vip_salmon")
            } catch (ignore: Exception) {
                treatAsNewUser = true
            }

            /***** Just Updated ******/
            if (!treatAsNewUser && lastVer != 0L && thisVerCode > lastVer && !r_2.h(this).adFree) {
                app.calculator.ui.showUpdateNotes(this, false)
            }
        }
        if (treatAsNewUser) {
            // NEW USER
            editor.putString("App_Execute_First", nowTime.toString())
            // firstRun selects the first-run consent callback and skips the interstitial preload
            // below.
            firstRun = true
        }

        /***** Set Last Execute Time ******/
        editor.putString("App_Execute_Last", nowTime.toString())
            .putString("App_Version_Last", thisVerCode.toString())
            .apply()

        r_2.G(this)

        val isFirstRun = firstRun

        // Must come after the firstRun assignment above.
        requestConsent()

        if (!isFirstRun) {
            getInterstitialAds().load(this, ActivityCallback(this, 1))
        }
    }

    override fun onDestroy() {
        // Runs only on a real finish, not on a configuration change, and never for the duplicate
        // launcher instance. Adapters are destroyed back to front so that removeAt(i) does not
        // shift entries still to be visited.
        if (isFinishing && !launcherDuplicate) {
            for (i in AdManager.adapters.indices.reversed()) {
                AdManager.destroyAdapter(AdManager.adapters[i])
                AdManager.adapters.removeAt(i)
            }

            for (i in AdManager.extraAdapters.indices.reversed()) {
                AdManager.destroyAdapter(AdManager.extraAdapters[i])
                AdManager.extraAdapters.removeAt(i)
            }

            val tmpDBT = getBannerAds()
            // The banner views are destroyed and their references nulled, so later use of the same
            // manager does not touch a destroyed view.
            tmpDBT.adView?.let {
                it.destroy()
                tmpDBT.adView = null
                tmpDBT.adViewReady = false
            }
            tmpDBT.maxAdView?.let {
                it.destroy()
                tmpDBT.maxAdView = null
            }

            InneractiveAdManager.destroy()
            getInterstitialAds().destroy()
            
            // The tracker is created if needed so that clearing its lists cannot throw.
            if (!::usageTracker.isInitialized) usageTracker = UsageTracker()
            usageTracker.savedTokens.clear()
            usageTracker.visitTimes.clear()
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A pending id is never overwritten. firstTime is false, so an intent without an extra
        // yields "NO" rather than "FIRST".
        if (calcToOpen == "NO") calcToOpen = resolveCalcId(intent, false)
    }

    override fun onResume() {
        super.onResume()

        // Asks for remote settings again after the isExpired threshold of 30 since the last pause,
        // or while startup is not yet shown. Repeat calls stop at the pendingAdRefresh guard.
        if (CalculatorUtils.isExpired(lastPauseTime, 30L) || !startupShown) {
            requestConsent()
        }

        // The interstitial is reloaded after the shorter threshold of 3.
        if (CalculatorUtils.isExpired(lastPauseTime, 3L)) {
            getInterstitialAds().load(this, ActivityCallback(this, 2))
        }

        val dlAds = getBannerAds()
        dlAds.resumed = true
        
        // Acts only on a started banner. After a pause past threshold 2 with validated internet,
        // it resets and reloads (task 0). Otherwise it reloads if needsReload says so (task 1),
        // and failing both it just resumes the current view.
        if (dlAds.adMode != 0 && dlAds.started) {
            if (BannerAdManager.isAdFree(dlAds.context)) {
                dlAds.setHeight(0F)
            } else {
                val isNetworkAvailable = if (CalculatorUtils.isExpired(dlAds.pauseTime, 2)) {
                    dlAds.context?.let {
                        // Connectivity counts only when the active network has both INTERNET and
                        // VALIDATED. A null anywhere in the chain gives false.
                        val cm = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        cm.activeNetwork?.let { nw ->
                            cm.getNetworkCapabilities(nw)?.let { caps ->
                                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                        && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                            } ?: false
                        } ?: false
                    } ?: false
                } else false
                if (isNetworkAvailable) {
                    dlAds.reset()
                    Handler(Looper.getMainLooper()).postDelayed(BannerTask(dlAds, 0), 100)
                } else if (dlAds.needsReload()) {
                    dlAds.reset()
                    Handler(Looper.getMainLooper()).postDelayed(BannerTask(dlAds, 1), 100)
                } else {
                    dlAds.adView?.resume()
                }
            }
        }

        // Only AdMob and MAX adapters receive the resume call; other adapter types are skipped.
        // onPause mirrors this.
        for (i in AdManager.adapters) {
            if (i is DLCAD_Adapter_AdMob) {
                i.TreatOnResume()
            } else if (i is DLCAD_Adapter_MAX) {
                i.TreatOnResume()
            }
        }

        for (i in AdManager.extraAdapters) {
            if (i is DLCAD_Adapter_AdMob) {
                i.TreatOnResume()
            } else if (i is DLCAD_Adapter_MAX) {
                i.TreatOnResume()
            }
        }

        if (!::usageTracker.isInitialized) usageTracker = UsageTracker()
        val tracker = usageTracker
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so January's 0 becomes 1. Locale.US keeps the formatted
        // digits ASCII for the comparison in onPause.
        tracker.today = CalculatorUtils.formatDate(
            Locale.US,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        val trackerPrefs = PrefsHelper.getPreferences(applicationContext)
        tracker.prefs = trackerPrefs
        // Visit times are stored as space-separated millisecond strings, and any token that fails
        // to parse becomes 0.
        tracker.savedTokens = CalculatorUtils.splitToList(false, trackerPrefs.getString("ANAPEDITP_GOZZR_KSS", ""), ' ')
        val visitTimes = tracker.visitTimes
        visitTimes.clear()
        for (token in tracker.savedTokens) {
            visitTimes.add(try { token.toLong() } catch (ignore: Exception) { 0L })
        }
        tracker.resumeTime = System.currentTimeMillis()

        // Navigation waits for onResume so that the fragments it touches are in place.
        if (needsStartupNav) {
            openCalculator(calcToOpen)
        }

        if (androidx.constraintlayout.widget.ThemeAndScreenState.calculatorListChanged) {
            // The flag is cleared before the reload, so one change triggers one background load of
            // the menu.
            androidx.constraintlayout.widget.ThemeAndScreenState.calculatorListChanged = false
            (supportFragmentManager.findFragmentByTag("MenuFragment") as? MenuFragment)?.startBackgroundLoad()
        }
    }

    override fun onPause() {
        lastPauseTime = System.currentTimeMillis()
        // A first run that pauses with the consent request still outstanding is marked as having
        // shown the dialog.
        if (firstRun && pendingAdRefresh) {
            dialogShown = true
        }
        for (i in AdManager.adapters) {
            if (i is DLCAD_Adapter_AdMob) {
                i.TreatOnPause()
            } else if (i is DLCAD_Adapter_MAX) {
                i.TreatOnPause()
            }
        }

        for (i in AdManager.extraAdapters) {
            if (i is DLCAD_Adapter_AdMob) {
                i.TreatOnPause()
            } else if (i is DLCAD_Adapter_MAX) {
                i.TreatOnPause()
            }
        }

        val dlAds = getBannerAds()
        dlAds.resumed = false
        // The pause time is saved here and checked against threshold 2 in onResume to decide on a
        // full reload.
        dlAds.pauseTime = System.currentTimeMillis()
        dlAds.saveState(dlAds.context)
        dlAds.adView?.pause()

        // Record the days on which the app was used for a while
        if (!::usageTracker.isInitialized) usageTracker = UsageTracker()
        val tracker = usageTracker
        val nowTime = System.currentTimeMillis()
        tracker.prefs = PrefsHelper.getPreferences(applicationContext)
        // Counts a day only after onResume has set today and the session has lasted at least 40
        // 000 ms. The stored last-day key limits it to once per calendar day.
        if (!CalculatorUtils.isBlank(tracker.today)) {
            if (tracker.resumeTime + 40_000L <= nowTime) {
                if (CalculatorUtils.readString(tracker.prefs, "PSAVAIQTZ_QGCAS_VOA", "") != tracker.today) {
                    val visitTimes = tracker.visitTimes
                    visitTimes.add(nowTime)
                    // Iterates in reverse so that removeAt does not skip entries. Visits older
                    // than 7 days are dropped. For example, visits 1 and 3 days ago plus now leave
                    // 3 entries, which triggers "user_vip_sushi".
                    for (idx in visitTimes.indices.reversed()) {
                        if (CalculatorUtils.hasDaysPassed(visitTimes[idx], 7L)) {
                            visitTimes.removeAt(idx)
                        }
                    }
                    if (visitTimes.size >= 3) {
                        r_2.B(this, "user_vip_sushi")
                    }
                    // Written back in the same space-separated form that onResume parses, with the
                    // trailing space trimmed.
                    val builder = StringBuilder()
                    for (idx in 0 until visitTimes.size) {
                        builder.append(visitTimes[idx].toString())
                        builder.append(" ")
                    }
                    tracker.prefs.edit()
                        .putString("ANAPEDITP_GOZZR_KSS", builder.toString().trim { it <= ' ' })
                        .putString("PSAVAIQTZ_QGCAS_VOA", tracker.today)
                        .apply()
                }
            }
            // Runs on every pause once the session reaches 120 000 ms, not once per day. It calls
            // r_2.B with "user_vip_chicken" when 5 days have passed since the first execute.
            if (tracker.resumeTime + 120_000L <= nowTime) {
                if (CalculatorUtils.hasDaysPassed(CalculatorUtils2.getFirstExecuteTime(this, 0L), 5L)) {
                    r_2.B(this, "user_vip_chicken")
                }
            }
        }

        // On a real finish, the static caches and flags are reset so that a new launch in the same
        // process starts empty.
        if (isFinishing) {
            androidx.constraintlayout.widget.ThemeAndScreenState.calculatorCode = ""
            androidx.constraintlayout.widget.ThemeAndScreenState.calculatorListChanged = false
            androidx.constraintlayout.widget.ThemeAndScreenState.startupCheckDone = false
            androidx.constraintlayout.widget.ThemeAndScreenState.restoredFromState = false
            CalcCache.firstList.clear()
            CalcCache.secondList.clear()
            CalcCache.thirdList.clear()
            CalcCache.fourthList.clear()
            CalcCache.fifthList.clear()
            CalcCache.sixthList.clear()
            CalcCache.seventhList.clear()
            CalcCache.eighthList.clear()
            CalcCache.ninthList.clear()
            CalcCache.tenthList.clear()

            // The keys are copied with toList so that release can change the map without breaking
            // the loop.
            for (key in NativeAdRegistry.loadedAdViews.keys.toList()) {
                NativeAdRegistry.release(key)
            }
            NativeAdRegistry.pendingLaunches.clear()

            ViewCache.firstList.clear()
            ViewCache.secondList.clear()
        }

        super.onPause()
    }

    // AppCompatActivity hands the MENU key to the toolbar's action bar before onKeyUp; its release goes to onKeyUp here.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        if (event.keyCode == KeyEvent.KEYCODE_MENU && event.action == KeyEvent.ACTION_UP) onKeyUp(event.keyCode, event)
        else super.dispatchKeyEvent(event)

    /**
     * MENU on a screen whose code contains "CAL" toggles the drawer, and on any other screen it
     * toggles the toolbar overflow menu. The key is always consumed.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            val fm = findMenuFragment(this)
            val fT = getVisibleScreenCode(this)
            val toolbar = findViewById<Toolbar?>(R.id.ToolbarLayout)
            if (fT.contains("CAL")) {
                fm?.let {
                    if (it.isDrawerOpen()) {
                        it.closeDrawerIfOpen()
                    } else if (it.drawerLayout != null && it.navigationView != null) {
                        it.openDrawer(true, false)
                    }
                }
            } else {
                toolbar?.let {
                    if (it.isOverflowMenuShowing) it.hideOverflowMenu() else it.showOverflowMenu()
                }
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            var doExit = false

            findMenuFragment(this).let { fm ->
                val pn = supportFragmentManager.findFragmentByTag("PreferenceFragment") as? HelpScreen
                val fz = supportFragmentManager.findFragmentByTag("CTimeZoneFragment") as? TimeZonePickerFragment
                val lc = supportFragmentManager.findFragmentByTag("OSLFragment") as? WebFragment
                val ai = supportFragmentManager.findFragmentByTag("AppInfoFragment") as? AboutFragment

                if (fm == null) {
                    supportFragmentManager.beginTransaction().let {
                        it.add(R.id.dl_calculator_navi_frame, MenuFragment(), "MenuFragment")
                        it.commitAllowingStateLoss()
                    }
                } else if (fm.isDrawerOpen()) {
                    fm.closeDrawerIfOpen()
                } else if (pn != null && pn.isVisible) {
                    pn.goBack()
                } else if (fz != null && fz.isVisible && fz.pressStartTime != 0L) {
                    fz.pressStartTime = 0L
                    fz.refreshList()
                } else if (lc != null && lc.isVisible) {
                    lc.requireActivity().supportFragmentManager.popBackStack()
                } else if (ai != null && ai.isVisible) {
                    (ai.attachedContext as? FragmentActivity)?.supportFragmentManager?.popBackStack()
                } else if (System.currentTimeMillis() - createdTime >= 1500) {
                    doExit = true
                }
            }

            if (doExit) {
                val now = System.currentTimeMillis()

                // The first press shows the toast when no prompt came in the last 2000 ms and no
                // ad in the last 60 000 ms. Example: a press 1500 ms after the toast, with the
                // last ad 5 minutes earlier, reaches the final branch.
                if ((now - lastExitPromptTime) >= 2_000 && (now - lastAdTime) >= 60_000) {
                    // First press: ask the user to press back again
                    val exitText = getString(R.string.app_exit)
                    val toastTime = System.currentTimeMillis()
                    // Toasts are limited to one per 3000 ms across the app through ToastState, and
                    // an empty string shows nothing.
                    if (exitText.isNotEmpty() && ToastState.lastToastTime + 3000L <= toastTime) {
                        Toast.makeText(this, exitText, Toast.LENGTH_SHORT).show()
                        ToastState.lastToastTime = toastTime
                    }
                    lastExitPromptTime = now
                    closeExtraPages(this, false)
                } else if ((now - lastAdTime) < 60_000) {
                    finishAffinity()
                } else {
                    if (showExitTip) {
                        val tipShowed = try {
                            prefs.getBoolean("Other_TipDlg_Showed", false)
                        } catch (ignore: Exception) { false }

                        // The tip shows only if it was never marked shown, the user is not
                        // premium, the first execute time is past the remote "and_help_noshowmin"
                        // threshold, and help has not been shown.
                        if (!tipShowed && !r_2.h(this).premium
                            && CalculatorUtils.isExpired(
                                CalculatorUtils2.getFirstExecuteTime(this, System.currentTimeMillis()),
                                RemoteSettings.getLong(2_628_000L, this, "and_help_noshowmin")
                            )
                            && !CalculatorUtils2.isHelpShown(this)
                        ) {
                            // The flag is cleared so the tip is offered at most once per activity
                            // instance before the normal exit continues.
                            showExitTip = false
                            PickerDialogHelper.showConfirmDialog(this, false, null, null)
                            return false
                        }
                    }

                    // When ExitAds.show returns false, the plain exit dialog is used instead.
                    if (!ExitAds.show(this, true, true, false, ExitAdListener(this))) {
                        ActivityUtils.showExitDialog(this)
                    }
                }
            }

            return false
        }
        return super.onKeyUp(keyCode, event)
    }

    companion object {
        const val INITIAL_VALUE = 0

        /**
         * Runs after consent settles. For premium users it refreshes the menu items, then calls
         * r_2.C with false, and finally starts the banner and exit-ad loading through loadAds.
         */
        @JvmStatic
        fun refreshAfterConsent(activity: DLCalculatorActivity) {

            val adGPSI = r_2.h(activity)

            val adFragment = activity.supportFragmentManager.findFragmentByTag("MenuFragment")
            if ((adFragment as? MenuFragment) != null && adGPSI.premium) {
                (activity.supportFragmentManager.findFragmentByTag("MenuFragment") as? MenuFragment)?.refreshMenuItems(false)
            }

            r_2.C(activity, false)

            activity.loadAds()
        }
    }
}
