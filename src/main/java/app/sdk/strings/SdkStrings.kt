/*
 * Holds one shared table of text values (keys, messages, format patterns and separators) that
 * other code reads by field name. Each entry is a @JvmField var, so Java sees a static field, and
 * any caller may reassign it, changing the text for every later reader.
 */
package app.sdk.strings

object SdkStrings {

    @JvmField var publisherSignalsError = "Publisher signals could not be retrieved."
    @JvmField var laCode = "LA"
    @JvmField var tempPackageInfoFile = "temp_pkg_info.json"
    @JvmField var pauseCountDownKey = "pauseCountDown"
    @JvmField var code249 = "249"
    /**
     * Leading and trailing spaces belong to the value, so "expected X" + this + "Y" reads
     * "expected X, but had Y".
     */
    @JvmField var butHadSeparator = ", but had "
    @JvmField var viewAttachedMessage = "View should be fully attached to be ignored"
    @JvmField var resumeBeforeInvokeMessage = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var spotsKey = "spots"
    @JvmField var remoteCallErrorMessage = "#007 Could not call remote method."
    /**
     * String.format pattern taking a string, then an integer: format(this, "tag", 3) ends with "at
     * retry: 3"; passing a string for %d throws IllegalFormatConversionException.
     */
    @JvmField var bidRetryLogFormat = "%s : NetworkRequestMarkup won't retry - resolve request with `Bidding ad request passed allowed time` at retry: %d"
    @JvmField var htmlType = "html"
    @JvmField var infiniteDurationsMessage = "Summing infinite durations of different signs yields an undefined result."
    @JvmField var gmobAppsTag = "gmob-apps"
    @JvmField var brandKey = "brand"
    @JvmField var disableFailedMessage = "Disable failed."
    @JvmField var maxAdContentRatingKey = "max_ad_content_rating"
    @JvmField var valueKey = "value"
    @JvmField var eventFiltersKey = "event_filters"
    @JvmField var alphaBKey = "alpha_b"
    @JvmField var aacMimeType = "audio/mp4a-latm"
    @JvmField var noValue = "NO"
    @JvmField var openBracket = "["
    /**
     * Starts with a comma and ends with "=", so it goes after an earlier field and right before
     * the id value.
     */
    @JvmField var defaultPurchaseOptionSeparator = ", defaultPurchaseOptionId="
    @JvmField var throwsExceptionSuffix = " throws Exception :"
    @JvmField var delegateSelfMessage = "Delegate cannot be itself."
    @JvmField var xiKey = "xi"
    @JvmField var wrapKey = "wrap"
    @JvmField var silentKey = "silent"
    @JvmField var sendJsAdEventMethod = "sendJsAdEvent"
    @JvmField var h3cKey = "h3c"
    @JvmField var purchasesLogPrefix = "[Purchases] - "
    @JvmField var cpuUtilsTag = "CpuUtils"
    @JvmField var readingDebugParamsMessage = "Reading debug params.."
    @JvmField var invalidProductTypeMessage = "Please provide a valid product type."
    @JvmField var mix3Model = "MIX 3"
    @JvmField var rewardMvVideoAdapterName = "RewardMVVideoAdapter"
    @JvmField var adtpKey = "adtp"
    @JvmField var googlePlayServicesPackage = "com.google.android.gms"
    @JvmField var messageKey = "MESSAGE"
    @JvmField var tagKey = "TAG"
    /**
     * Ends with a slash, so a project identifier can be appended directly.
     */
    @JvmField var firebaseRemoteConfigUrl = "https://firebaseremoteconfig.googleapis.com/v1/projects/"
    @JvmField var offerDetailsKey = "offer_details"
    @JvmField var monthKey = "month"
    @JvmField var androidIdKey = "android_id"
    /**
     * Begins with a space, so "player" + this gives "player failed to release!".
     */
    @JvmField var releaseFailedMessage = " failed to release!"
    @JvmField var progressOperateErrorMessage = "progressOperate error"
    @JvmField var mpegL3Type = "A_MPEG/L3"
    @JvmField var bdTrackerKey = "bd_tracker"
}
