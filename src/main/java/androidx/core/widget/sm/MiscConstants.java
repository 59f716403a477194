/*
 * Holds string literals as public static fields on one class, read directly by name, with no
 * methods, instances or shared logic. Because the fields are static but not final, they are not
 * compile-time constants: each read loads the current value, and an assignment from any code
 * changes it for every later reader.
 */
package androidx.core.widget.sm;

public class MiscConstants {
    public static String programmaticType = "programmatic";
    public static String g711AlawMimeType = "audio/g711-alaw";
    /**
     * The TEMP table lives only for the SQLite connection that creates it, and a row inserted
     * without an invalidated value gets 0.
     */
    public static String createTempTableSql = "CREATE TEMP TABLE room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)";
    public static String chromeOpenFailedMessage = "tryOpeningChromeGracefully has failed and couldn't open the url";
    public static String zzFName = "zzF";
    /**
     * Ends in a colon and a space, so the offending value can be appended directly.
     */
    public static String unknownScopeValueMessage = "Unknown scope value: ";
    public static String tagsPrefix = "Tags(tags=";
    public static String destroyingWebViewMessage = "Destroying WebView!";
    public static String invalidUriMessage = "Provided Uri is not in a valid state";
    public static String appDescKey = "app_desc";
    public static String utf8Charset = "UTF-8";
    public static String emptyString = "";
    public static String openUrlEmbeddedBrowserAction = "openUrlUsingEmbeddedBrowser";
    /**
     * The HTTP standard matches header names case-insensitively, so the capitalisation here
     * carries no meaning on the wire.
     */
    public static String cacheControlHeader = "Cache-Control";
    public static String startTimeKey = "start_time";
    public static String safelistedEventsKey = "safelisted_events";
    public static String oslashName = "oslash";
    public static String environmentKey = "environment";
    public static String percentDecimalPlacesPrefix = "PercentDecimalPlacesV";
    public static String virtualItemType = "Virtual Item";
    public static String zzhName = "zzh";
    public static String transferEncodingHeader = "Transfer-Encoding";
    /**
     * Like placementTypePrefix below, this ends in an underscore, so a full key is this text with
     * a value appended.
     */
    public static String pxRatioPrefix = "pxRatio_";
    public static String integerType = "INTEGER";
    public static String smA510Model = "SM-A510";
    public static String biddingRewardedMissingPlacementIdMessage = "Failed to load bidding rewarded ad from Liftoff Monetize. Missing or invalid Placement ID configured for this ad source instance in the AdMob or Ad Manager UI.";
    public static String nzCode = "NZ";
    public static String consentPersonalizedAdsKey = "CONSENT_SIGNAL_PERSONALIZED_ADS";
    public static String appsKey = "apps";
    public static String completeStatus = "complete";
    public static String emptyTypeMessage = "empty type";
    public static String operateViewsName = "OperateViews";
    public static String optedOutKey = "opted_out";
    public static String placementTypePrefix = "placementType_";
    public static String unsupportedListTypeMessage = "List of type BASE64, BASE64_URL_SAFE, or STRING_MAP is not supported";
    public static String cursorDownKey = "cursor_down";
    /**
     * A bare line feed, not the platform line separator returned by System.lineSeparator().
     */
    public static String newline = "\n";

        }
