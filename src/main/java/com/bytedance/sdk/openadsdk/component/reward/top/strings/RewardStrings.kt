/*
 * Holds the shared text used across the reward top module as one singleton object: event keys,
 * config flag names, log and error messages, format patterns and a few Android and database
 * strings. Each property is a mutable var, so code that reassigns one changes the value for every
 * later reader.
 */
package com.bytedance.sdk.openadsdk.component.reward.top.strings

/**
 * Shared string constants for the reward top module.
 */
object RewardStrings {
    @JvmField var muteVideo: String = "mute_video"
    @JvmField var adShowErrorAlreadyDisplaying: String = "AD_SHOW_ERROR_ALREADY_DISPLAYING"
    @JvmField var CBCS: String = "cbcs"
    @JvmField var view: String = "View "
    @JvmField var flagConvertToPlainText: String = "FLAG_CONVERT_TO_PLAIN_TEXT"
    @JvmField var playVideoMute: String = "playVideoMute"
    @JvmField var sCn: String = "s-cn"
    /**
     * Ends with "reportingUrl=", so on its own it is a prefix that needs a value appended after
     * it.
     */
    @JvmField var operationalMetricsConfigPrefix: String = "OperationalMetricsConfig(reportingUrl="
    @JvmField var tooLarge: String = "too large:"
    @JvmField var gadsMsaVisMinAlpha: String = "gads:msa:visminalpha"
    @JvmField var bundleId: String = "bundleId"
    @JvmField var gadsMraidOrientationBugFix: String = "gads:mraid:orientation_bug_fix"
    @JvmField var background: String = "background"
    @JvmField var preloadTemplateWebviewError: String = "preload template webview is null or load error"
    @JvmField var openAd: String = "open_ad"
    @JvmField var MIME_TYPE_PNG: String = "image/png"
    @JvmField var data: String = "data"
    @JvmField var showDataInfo: String = "showDataInfo"
    @JvmField var demandSourceName: String = "demandsourcename"
    /**
     * Starts with a closing quote and a comma, so on its own it reads as the tail of a longer
     * message that supplies the field name first.
     */
    @JvmField var recordComponentMismatch: String = "', unable to determine which argument in the constructor the field corresponds to. This is unexpected behavior, as we expect the RecordComponents to have the same names as the fields in the Java class, and that the order of the RecordComponents is the same as the order of the canonical constructor parameters."
    @JvmField var unitIdIsNull: String = "unitid is null"
    @JvmField var unnamed: String = "zzR"
    @JvmField var empty: String = ""
    /**
     * Starts with ". " and is meant to go after other message text.
     */
    @JvmField var launcherNotRegisteredSuffix: String = ". You must ensure the ActivityResultLauncher is registered before calling launch()."
    @JvmField var valid: String = "Invalid webViewHash"
    @JvmField var lh: String = "lh"
    @JvmField var npthCatch: String = "NPTH_CATCH"
    @JvmField var aboutBlank: String = "about:blank"
    @JvmField var hasMeminfoFile: String = "has_meminfo_file"
    @JvmField var liftoffShowError: String = "Failed to show waterfall rewarded ad from Liftoff Monetize."
    @JvmField var dot: String = "."
    @JvmField var stripByteCounts: String = "StripByteCounts"
    @JvmField var resumeBeforeInvoke: String = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var preloadH5Type: String = "preload_h5_type"
    @JvmField var adActAction: String = "AdActAction"
    @JvmField var dlct: String = "dlct"
    /**
     * Takes three arguments in order: an int, an index and a name. %#04x prints the int in hex
     * with a 0x prefix, padded to width 4, so 10 becomes "0x0a".
     */
    @JvmField var unexpectedHeaderChar: String = "Unexpected char %#04x at %d in header name: %s"
    @JvmField var categories: String = "categories"
    @JvmField var extractorMediaPeriodLoader: String = "Loader:ExtractorMediaPeriod"
    @JvmField var fireAdReadyOnDestroyed: String = "fireAdReady called on destroyed view"

    // Database
    @JvmField var idWhereClause: String = "id = ?"
    /**
     * Pairs with idWhereClause above: that string's single ? placeholder needs a one-element
     * argument array holding the id value.
     */
    @JvmField var id: String = "id"

    // Regex patterns
    @JvmField var BODY_TAG_REGEX: String = "<(body)( [^>]*?)?>"

    @JvmField var code732: String = "732"
    @JvmField var appName: String = "app_name"
    /**
     * The system sends this action when the screen turns on, and receivers must be registered at
     * runtime to get it.
     */
    @JvmField var broadcastAction: String = "android.intent.action.SCREEN_ON"
    @JvmField var open: String = "ON_CREATE"
    @JvmField var focusSearch2dOnly: String = "This function should only be used for 2-D focus search"
}
