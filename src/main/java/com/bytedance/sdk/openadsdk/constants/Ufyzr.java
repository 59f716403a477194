/*
 * A second pool of non-final public static String fields with no behavior of its own. A reader
 * gets whatever value the field holds when read, and an assignment anywhere changes it for all
 * later readers. The entries mix keys, message fragments, regex text and an SQL statement.
 */
package com.bytedance.sdk.openadsdk.constants;

public class Ufyzr {

    public static String AQFMmPzabnmp = "geckosdk_query_pkgs";
    public static String CtuSUgcsXaOck = "UTF-8";
    public static String DXrPL = "signals";
    public static String DscMM = "VideoBean null";
    public static String EqiBLkanFftMv = "submitAdLoadCalled ";
    public static String FXtvB = "IGML_";
    public static String FzfsovcalJVGGTG = "AWG";
    public static String HxZHSLOBvg = "item_category4";
    public static String ISNPSP = "World Music";
    public static String JdMvWS = "TB3-850M";
    public static String JlJjWH = "displayMode";
    public static String JzCeViMJVo = "\nSee ";
    public static String KPLDbEbBCPC = "DNGVersion";
    public static String KbY = "LOCAL_CONNECTING";
    public static String MbYUpcLrhUirt = "view create error";
    /**
     * Regex matching one or more characters from the combining diacritical marks block. If the
     * text is first normalized to NFD, "é" splits into "e" plus a separate accent, and replacing
     * matches of this pattern with "" leaves plain "e".
     */
    public static String OecLw = "\\p{InCombiningDiacriticalMarks}+";
    /**
     * SQL that adds a TEXT column to the apps table. SQLite rejects it when the column already
     * exists, so running it a second time on the same table fails.
     */
    public static String PGTjQhZGHTiCo = "ALTER TABLE apps ADD COLUMN config_last_modified_time TEXT;";
    public static String PVNbK = "&tmorl=";
    /**
     * With no backslash, this regex matches one or two literal 'd' letters, such as "d" or "dd".
     */
    public static String PoSvVZejoe = "d{1,2}";
    public static String QopFKfSgoM = "Error getting ";
    public static String UcgX = "isOneFlow";
    public static String VsCNvydss = "7.5.0.2";
    public static String WFzYuDoARaNrKS = "flyme";
    public static String ZZsIEsulkXPFcX = "phone";
    public static String ZdhHORE = "No initiating package name found";
    public static String amzLEpTP = "' is not registered for polymorphic serialization ";
    public static String dCrqvWgZhSBXs = "This function should only be used for 2-D focus search";
    public static String doYBr = "AdEventListener";
    public static String eFpLBwfykdC = "BatchedLogRequest{logRequests=";
    public static String gLrbYhkiV = "NK_Favorite";
    public static String kNPZzJkeMDwMhE = "currentMediaVolume";
    public static String lcALO = "tt_video_without_wifi_tips";
    public static String mme = "overrides";
    public static String naLMkCsDzRk = "8501";
    public static String odpAEBjhLPlU = "scene";
    public static String pRsIIxZVUIehE = "aid";
    public static String panrfydNiKnav = ", offerDetails=";
    public static String rmdahvqiOeHDZqY = "subs";
    public static String rri = "fileName";
    public static String tMzMwipSNbck = "failed to delete ";
    public static String uWTwojGVxo = "d-bat-lev";
    public static String vMkUZ = "Failed to load interstitial ad.";
    public static String wLehRast = "secondary_container";
    public static String yQdhEvkqtfpxv = "; job=";
    public static String zdcRspCUNItig = "requester_type_0";
}
