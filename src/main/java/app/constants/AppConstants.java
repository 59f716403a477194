/*
 * Groups more string literals as public static fields on a single class, each read directly by
 * name. There are no methods, so nothing runs and no call order applies. As with any static
 * non-final field, every value can be reassigned at run time, and all readers then see the new
 * value.
 */
package app.constants;

/**
 * Shared string constants.
 */
public class AppConstants {


    public static String underscore = "_";
    public static String tabUrl = "tab_url";
    public static String frmaAtomMandatoryMessage = "frma atom is mandatory";
    /**
     * A fully qualified class name kept as text, so renaming or moving that class does not update
     * this string.
     */
    public static String correlationIdProviderClassName = "com.google.android.gms.ads.internal.client.ICorrelationIdProvider";
    public static String streamAllocationNullMessage = "streamAllocation == null";
    public static String userAgentMetadataKey = "USER_AGENT_METADATA";
    public static String h5TokenKey = "h5_t";
    public static String reasonKey = "reason";
    public static String soModel = "SO-02E";
    public static String webviewFmpEndcardErrorEvent = "WEBVIEW_FMP_ENDCARD_ERROR";
    public static String connectionTypeCellular = "CONNECTION_TYPE_CELLULAR";
    /**
     * A standard JCA algorithm name, of the kind accepted by factories such as
     * KeyFactory.getInstance.
     */
    public static String rsaAlgorithm = "RSA";
    public static String renderKey = "render";
    public static String wvc1VideoMimeType = "video/wvc1";
    public static String overrideSourceLid = "override_source_lid";
    public static String jpop = "Jpop";
    public static String expandRatio = "expand_ratio";
    public static String layerRestoreLayerTrace = "Layer#restoreLayer";
    public static String topLayoutHelperTag = "TTAD.TopLayoutHelper";
    public static String gsPpDomain = "l.gs-pp";
    public static String progressKey = "progress";
    public static String avc1CodecName = "avc1";
    /**
     * Ends with a trailing space, so the input value can be appended to finish the sentence.
     */
    public static String roundedValueOutOfRangeMessage = "rounded value is out of range for input ";
    public static String transientBottomBarParentMessage = "Transient bottom bar must have non-null parent";
    public static String gmsAvailabilityHelperTag = "GmsAvailabilityHelper";
    public static String logExtraKey = "log_extra";
    public static String jsVideoBridgeName = "JS-Video-Brigde";
    public static String mbridgeOrderViewedTvEvent = "mbridge_order_viewed_tv";
    public static String vaduzTimezoneId = "082:Europe/Vaduz";
    public static String setSupportsScript = "window.mraidBridge.property.setSupports";
    /**
     * An Android broadcast action string that matches the platform's
     * PowerManager.ACTION_POWER_SAVE_MODE_CHANGED value, so a receiver filtering on it gets
     * power-save mode changes.
     */
    public static String powerSaveModeChangedAction = "android.os.action.POWER_SAVE_MODE_CHANGED";
    public static String triggerEventNameKey = "trigger_event_name";
    public static String imageSizeKey = "image_size";
    /**
     * Ends in an equals sign, so a value is appended after it in key=value form.
     */
    public static String appNameParam = "appname=";
    public static String admobAppIdKey = "admob_app_id";
    public static String osakaTimezoneId = "02E:RPC/Osaka";
    public static String unityServicesInitErrorMessage = "Error during Unity Services environment check, halting Unity Services init";
    public static String noCalendarAppMessage = "Action is unsupported on this device - no calendar app installed";
    public static String mp3Extension = ".mp3";
    public static String adUnitIdPrefix = "adUnitId ";
    public static String naIcHost = "l.na.ic";
    /**
     * Kept as a string rather than a double, so it must be parsed, for example with
     * Double.parseDouble, before any arithmetic.
     */
    public static String coordinateValue = "48.56420300";
    public static String uidPrefix = "uid: ";




}
