// Stand-in for the Amazon Publisher Services SDK (not rebuilt here): only the members the app calls.
package com.amazon.device.ads;

import android.content.Context;

/** Registration only records the settings; no ad is ever bid for. */
public final class AdRegistration {
    private static AdRegistration instance;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;
    private static boolean geoLocation;
    private static CMPFlavor cmpFlavor;
    private static ConsentStatus consentStatus;

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) instance = new AdRegistration(appKey);
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) { adNetworkInfo = info; }

    public static void setMRAIDSupportedVersions(String[] versions) { mraidVersions = versions; }

    public static void setMRAIDPolicy(MRAIDPolicy policy) { mraidPolicy = policy; }

    public static void useGeoLocation(boolean enabled) { geoLocation = enabled; }

    public static void setCMPFlavor(CMPFlavor flavor) { cmpFlavor = flavor; }

    public static void setConsentStatus(ConsentStatus status) { consentStatus = status; }

    public enum CMPFlavor { CMP_NOT_DEFINED }

    public enum ConsentStatus { EXPLICIT_YES, EXPLICIT_NO, UNKNOWN }
}
