/*
 * Pool of non-final public static String fields holding keys, labels, an API path, a date pattern
 * and text fragments. It has no logic and no required call order. Readers get the value held at
 * run time, and any assignment changes it for all readers.
 */
package com.moloco.sdk.internal.services.events.constants;

public class VNpGklaSAQOdYk {

    public static String Aexmhrp = "CurvedEdges(topLeft=";
    public static String BhEFt = "webview_";
    public static String CdUkkIiSdfm = "subtype";
    public static String DvIeMYbjWX = "AD_REQUEST_TO_CALLBACK_DURATION_MS";
    public static String EiYdC = "Zp";
    public static String FgBYlLDoLzdykSI = "audio";
    public static String FjEFweCwsDY = "manual_tracking";
    public static String GtYIQIxCAMXTZ = "topright";
    public static String HrXrOZpi = "Exception running command: ";
    public static String HtxAfACMKv = ", required=";
    public static String NPsNIcBhm = "zzaQ";
    public static String NUUFPAxVY = "about:blank";
    public static String PRcCsHG = "DownloadHandler";
    public static String PnEYnaQ = "libnms.so";
    public static String QPE = ": ";
    public static String TpmJ = " and ";
    public static String UkezBOBbAbA = "kotlin.jvm.internal.StringCompanionObject";
    public static String UrbiZXqzARtk = "Players that share the same LoadControl must share the same playback thread. See ExoPlayer.Builder.setPlaybackLooper(Looper).";
    public static String VOZjv = "Is not check big template download status";
    /**
     * A newline followed by four spaces, so joining items with it puts each item on its own
     * indented line.
     */
    public static String VlXnaUcRFVK = "\n    ";
    /**
     * Date pattern in SimpleDateFormat letters: short day name, two-digit day, short month name,
     * four-digit year, 24-hour HH:mm:ss and zone name. The words for the day and month depend on
     * the formatter's locale.
     */
    public static String WnsK = "EEE dd MMM yyyy HH:mm:ss z";
    public static String ZhyMEcDacgBntqG = "/openapi/ad/v3";
    public static String ZxKIvebUpfhzZjC = "adchoice_link";
    /**
     * Quote, comma, quote. Joining values with it and wrapping the result in single quotes turns a
     * and b into 'a','b'.
     */
    public static String anQ = "','";
    public static String cQPv = ", hasMore=";
    public static String fYSp = "left";
    public static String hgLbatd = "available";
    public static String kBLiOvwXMg = "BillingClient";
    public static String kCOTRjyiN = "S0";
    public static String kzyaeEJfnYe = "";
    public static String nAfDiOxb = "zoneId";
    public static String nIs = "com.bytedance.sdk.component.log.impl.IListenerEventManager";
    public static String ocpwCGysXCSM = "tp-v";
    public static String oojPH = "LinearNotSupportedMedia";
    public static String orMjmUcWcZ = "user_info_store";
    public static String uEWhLmcGKLx = "provider -";
    public static String wcBcrSkrt = "customSignals";
    public static String whjbkuAT = ".R$";
    public static String yVGsi = "[Purchases] - ";
    public static String ydQeSMfE = "openPrivacy";
}
