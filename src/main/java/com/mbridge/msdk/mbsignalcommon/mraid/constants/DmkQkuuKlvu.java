/*
 * Another pool of non-final public static String fields with no methods. It holds event and
 * callback names, media types, error messages and punctuation pieces used to build text. Values
 * are read at run time, and because none is final, any assignment changes the value every later
 * reader sees.
 */
package com.mbridge.msdk.mbsignalcommon.mraid.constants;

public class DmkQkuuKlvu {

    public static String ARLJczhykQJyW = ":";
    public static String AvGwHXdcH = "trackAdFailed";
    public static String BgFUoDo = "type";
    public static String DBvISHyw = "NativeProvider";
    public static String FmZND = "zzg";
    public static String GPxYhneMXHIMq = "detach error";
    public static String GsEMUWSICvy = "watson";
    public static String HZXWrOqKbXrTd = "Billing service unavailable on device.";
    public static String JsNZxrHvv = "package_name";
    public static String KYepMg = "";
    public static String KZMEuYwyxl = "Timeout";
    public static String Kkf = "While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.";
    public static String LheYfJKHYa = " retainInstance";
    public static String NOZgUV = "application/pgs";
    public static String QtuyGBcXq = "mk-version";
    public static String RXq = "rst";
    public static String SCTNThQcwHGadTh = "?";
    public static String Snw = "OMX.Exynos.avc.dec.secure";
    public static String ThpuweXRiDj = "zze";
    public static String TsntzdRx = "gads:adoverlay:b68684796:sdk_int:upper_bound";
    public static String UOfKqexlqv = "WebViewLoadCalled";
    public static String UWAFSvxSaqX = "geometry";
    /**
     * In source this literal is two characters, a backslash and then a double quote. That pair is
     * the escaped form of a quote inside JSON or script text.
     */
    public static String VqKSHYCw = "\\\"";
    public static String WMKq = "onAdShowSucceeded";
    public static String WdH = "utm_term";
    public static String XpjWeGPjczkzkl = "timeVisible";
    public static String XqByBbphIYX = "ClientBidTokenServiceImpl";
    public static String ZhZPpubYd = " ";
    public static String ayM = "TAG";
    public static String dInc = "om_not_active";
    public static String fOPfhYrI = ");";
    public static String fmuDzgXYSU = "[Purchases] - ERROR";
    /**
     * Format pattern that zero-pads an integer to at least five digits. For example, 42 gives
     * "00042", while 123456 stays "123456" because the width is only a minimum.
     */
    public static String jizKDCCdLYtPI = "%05d";
    public static String jjQvPOGNElUuJJe = "Fail to load custom banner ad in renderAPSBannerAds";
    public static String kqJR = "Error obtaining certificate";
    public static String mHIvdSdaQvTw = "no activity to handle url";
    public static String mrduWDE = "zzd";
    public static String sBvnUNveK = "spId";
    /**
     * MIME type for H.264 (AVC) video.
     */
    public static String sczz = "video/avc";
    public static String tPOcLFvF = ", appBackgroundUrl=";
    public static String vtqbjmiSorvt = "com.unity3d.services.ads.api.AdViewer.completed";
    public static String wYKFzWN = "url";
    public static String wxjRxwGJff = "aco";
    public static String yUqGeuPXoFENvy = "H120";
    public static String ylfVgQYlyM = "transport_contexts";
}
