/*
 * Pool of non-final public static String fields holding keys, status labels, type names, a charset
 * name, regex text and an SQL clause. The class has no logic, so all behavior comes from the code
 * that reads these fields. Since nothing is final, a reassignment is seen by every later reader.
 */
package com.mbridge.msdk.interstitial.view.constants;

public class KgjYyXvcvX {

    public static String ANXvE = "Error creating bitmap from base64";
    public static String Bdy = "colon";
    public static String BwUJGbiRVDGomL = "ADAPTER_ERROR_TYPE_NO_FILL";
    public static String CmlaTP = "data";
    public static String ETTf = "omidEnabled";
    public static String EbpogLcuRsADb = "SDK encountered unexpected error in handling unregisterDeviceVolumeChangeEventListener() request from creative; ";
    public static String FdyerGoSnTGVY = "8968";
    public static String FjdxWvPgCtlYu = "state";
    public static String GlqKCL = "errorCode";
    public static String GmwdjEOUXry = "STRING";
    public static String GxlxoKLuQT = "Unable to ";
    public static String HhwnW = "Jvm";
    public static String IpphNYkZbKhaJk = "8707";
    public static String KKKjZmODdLbM = "cross_product_promotions";
    public static String MJimiOVQSQrwjVF = "Done processing all clicks!";
    public static String MOWSY = "";
    public static String OEphpayJDnOvir = "NULL";
    public static String PgYntHNrw = "RetryFeature";
    public static String Rgqvx = "Reconnection succeeded with result: ";
    public static String UkVuHriRdXeG = "metrics_data_lrid";
    public static String VSFXz = "Double";
    public static String VftsF = "com.google.android.gms.ads.internal.h5.client.IH5AdsManager";
    public static String WlFMQTNrHVqoff = " - pubId - inmobi";
    public static String XKETO = "eventLocation";
    public static String ZbGG = "";
    public static String ZnBOEYAFtXF = "GEOFENCE_TOO_MANY_PENDING_INTENTS";
    public static String aUn = "Encountered invalid base64 watermark.";
    public static String apeS = ", timestamp=";
    public static String bDIVDXcAsyDGIMR = "zzg";
    public static String btGhLiJROwz = "ENUM";
    public static String caVGMjJYkVZjhU = "pad";
    public static String cmcoc = "BO";
    public static String dBLcZh = "CZK";
    public static String dBQHhdKtWKc = "c";
    public static String fhbFRGNvahPqS = ", isFavorite=";
    public static String gzvnUbIFkwci = "Error loading the Aps params in the AdManagerAdRequest.Builder object in loadApsParamsInAdManagerAdRequest";
    public static String hJSZJWCwYk = "STYLE";
    public static String handKNKXPizV = "Released";
    /**
     * Textual booleans. Boolean.parseBoolean ignores case, so "TRUE" also yields true, while any
     * other text, null included, yields false.
     */
    public static String iAMobPetMjyaMQ = "true";
    public static String iRSBpQlzznNex = "false";
    public static String jgRxtRLfWst = "int";
    public static String kOGYophNEPV = "transparent";
    public static String kjkilMrmqA = "(";
    public static String nTLsG = "centerInside";
    public static String nyQf = "NETWORK_ERROR";
    public static String ocgNcgcsB = "originalExternalTransactionId";
    public static String pSJBRNDzpln = "] Content isRequired with http error: ";
    public static String ruSQpEKNnI = "below18";
    public static String rwY = "resize:";
    /**
     * Charset that maps each byte value 0 to 255 to exactly one char, so decoding and then
     * re-encoding with it returns any byte array unchanged.
     */
    public static String scAZXzcIR = "ISO-8859-1";
    /**
     * SQL WHERE clause with two placeholders, bound in order to an app id and a count. In SQLite,
     * LIMIT -1 means no limit. With an offset of 100, it selects every row of that app except the
     * 100 with the highest rowid.
     */
    public static String wGOPfsPU = "rowid in (SELECT rowid FROM upload_queue WHERE app_id=? ORDER BY rowid DESC LIMIT -1 OFFSET ?)";
    /**
     * Regex for one percent escape that captures its two hex digits as group 1. In "a%2Fb" it
     * matches "%2F" and captures "2F".
     */
    public static String wVSY = "%([A-Fa-f0-9]{2})";
    public static String wrMFoysEq = "2";
    public static String yUCjHyUUHtqTZY = "image";
    public static String ygrZrCzMkNzuz = "allowOrientationChange";
    public static String zWVgtisz = "cid";
    public static String zktzQTgKyRATfy = ".zip";
    public static String ztnN = "top_button_show";
}
