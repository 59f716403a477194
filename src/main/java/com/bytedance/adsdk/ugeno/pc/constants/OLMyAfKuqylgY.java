/*
 * Holds a pool of text values as public static String fields of one class, read by name from
 * elsewhere, with no methods, no instances and no required call order. None of the fields is
 * final, so none is a compile-time constant. Each read sees the field's current value at run time,
 * and any code that can see the class can reassign a field, changing it for every later reader in
 * the process.
 */
package com.bytedance.adsdk.ugeno.pc.constants;

public class OLMyAfKuqylgY {

    public static String Atbl = "";
    public static String BvmvhNvjGOlcZ = "perf_con_use_new_thread_pool";
    public static String GSjvlIPsn = "Media requires a DrmSessionManager";
    public static String JIbVKHXh = "Invalid user property value for Numeric number filter. property, value";
    public static String KAfUQg = "New Collection violated the Collection spec";
    public static String MLwuSfcQIUiQTyJ = "[";
    public static String MdN = "zzd";
    public static String NsnfmoXP = "\n";
    public static String OlzbjfOnCtzPyFH = "android";
    public static String SBDFqOJHLKMZ = "GmsDynamite";
    public static String ThwttrZRgavkMb = "to reserved bits must be zero after mapping coupling steps";
    public static String TmfzQ = ".ec3";
    public static String WEmdgNUCiWbeC = "connectionAcquired ";
    /**
     * Java regex: a caret, a space and eight hex digits, then two more space-led runs of eight hex
     * digits. Only those last two runs are captured, as groups 1 and 2.
     */
    public static String XqoKkzPlX = "^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})";
    public static String dBKaG = "pii";
    public static String eheiJIyGKgaiUoz = "";
    public static String gHtMNHHwirvW = "aab";
    public static String hScwWUbnPTpy = "msg";
    public static String ibasjfeZogMfiq = "next";
    public static String inOfGCBMkYgPYT = "{";
    public static String jHtsRgmPYg = "pn";
    public static String kWajG = "Function21";
    public static String lFYLipVmMz = "dpwgl";
    public static String leDoXRh = ", body=";
    public static String lhPBRCoAEVz = "cfc";
    public static String nUImLWn = "is_low_memory";
    public static String nZhisagqN = "onCreate exception ";
    public static String obkPvkj = "closed";
    public static String pbSEqcbFZP = "Interstitials that show when your app is in the background are a violation of AdMob policies and may lead to blocked ad serving. To learn more, visit https://goo.gle/admob-interstitial-policies";
    public static String qPfKAxm = "ILS";
    /**
     * Format string with two %s slots, so String.format with "a" and "b" yields "a = b;". Passing
     * fewer than two arguments throws.
     */
    public static String qswbRLvKN = "%s = %s;";
    public static String tGdylK = "md";
    public static String uDbKwKOOWhWSqY = "Atom size less than header length (unsupported).";
    public static String vMEpvGuzmY = "";
    public static String vjxjjrnDdORptH = "IMRAID_FOCUS_CHANGE";
    public static String wboh = "omsdk js must not be null";
    public static String zyWJs = "adUnitEventListener=";
}
