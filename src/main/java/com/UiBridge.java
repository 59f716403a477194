package com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.Signature;

import java.io.PrintStream;
import java.security.cert.Certificate;

import np.dcc.protect.EntryPoint;

/**
 * Every method is native. The static block calls EntryPoint.stub(26) when the class is first used,
 * before any of them can run.
 */
public class UiBridge {
    public static int flowKey = -507;

    static {
        EntryPoint.stub(26);
    }

    public static native boolean aabda();

    /**
     * ads.daIvik calls this on the output stream after the copy loop and after AdsBridge.ecdac.
     */
    public static native void aadce(Object p0);

    public static native void aaedd(Object p0, int p1);

    /**
     * ads.daIvik calls this only from its catch block, with the SonicCore.baeec result.
     */
    public static native void aaeed(Object p0);

    public static native void abccb(Object p0, int p1, int p2, int p3, int p4);

    public static native String abced();

    public static native void abedb(Object p0);

    public static native SharedPreferences accaa(Object p0);

    public static native void acccd(Object p0, float p1);

    public static native String acddb();

    public static native void acebe(long p0);

    public static native boolean aceed(Object p0);

    public static native String adddc();

    public static native String addde();

    public static native String aebbe();

    public static native String aebee();

    public static native void aedad(Object p0, int p1);

    public static native void aeeac(Object p0, Object p1, int p2);

    public static native void aeebd(Object p0, Object p1);

    public static native void baabd(Object p0);

    public static native void babda(Object p0, int p1);

    public static native void baceb(Object p0, Object p1);

    public static native String badbc(short[] p0, int p1, int p2, int p3);

    public static native void bbabc(Object p0, int p1);

    public static native String bbbcc();

    public static native String bbddc();

    public static native ThreadGroup bbdea(Object p0);

    public static native String bbedd();

    public static native void bcbad(Object p0, Object p1);

    public static native String bccad();

    public static native void bcddb(Object p0);

    public static native int bdded();

    /**
     * In ads.daIvik this receives the context, a name from SonicCore.ebece and 0. It returns the
     * preferences that hold the first-run flag.
     */
    public static native SharedPreferences bdebd(Object p0, Object p1, int p2);

    public static native StringBuilder beaab(Object p0, Object p1);

    public static native void becdc(Object p0, float p1);

    public static native String becea(String p0);

    public static native String bedbc();

    public static native int beeba();

    public static native byte[] cadcc(Object p0);

    public static native void cbabd(Object p0, Object p1);

    public static native void cbaec(Object p0, int p1);

    public static native void cbcad(Object p0, int p1);

    public static native String cbcae(Object p0);

    public static native int cbeac(Object p0, Object p1, boolean p2);

    public static native Signature[] cdaca(Object p0);

    /**
     * In ads.daIvik this receives an editor, a key and false. The editor it returns is handed to
     * SonicCore.ccbac.
     */
    public static native SharedPreferences.Editor cddde(Object p0, Object p1, boolean p2);

    public static native void cddec(Object p0, int p1);

    public static native void cdebb(Object p0, int p1, int p2);

    public static native String ceade();

    public static native String cebbe();

    public static native void cecdb(Object p0, Object p1);

    public static native void daaba(Object p0);

    public static native void daaca(int p0);

    public static native void dacad(Object p0, Object p1);

    public static native int dacdc();

    public static native void daddc(Object p0, double p1);

    public static native Object dbabb(Object p0);

    public static native String dbdae();

    public static native String dbdbe();

    public static native PrintStream dbdde();

    public static native void dccbe(Object p0, Object p1);

    public static native String dccda();

    public static native int dcdbc(Object p0, Object p1, int p2, int p3);

    public static native int dcdca();

    public static native String ddaeb();

    /**
     * ads.daIvik calls this last, on the dialog built from the builder.
     */
    public static native void ddbaa(Object p0);

    public static native void ddbbc(Object p0, float p1);

    public static native String ddbcc();

    public static native String ddcde();

    public static native String deaca();

    /**
     * Receives a builder and a view. In ads.daIvik it attaches the WebView before the dialog is
     * created.
     */
    public static native AlertDialog.Builder deaeb(Object p0, Object p1);

    public static native String debed();

    public static native int deebb();

    public static native int eaaee();

    public static native String eabaa();

    public static native void eaebc(Object p0, Object p1);

    public static native void ebacd(Object p0, float p1);

    public static native String ebbab(Object p0, int p1);

    public static native Dialog ebbae(Object p0);

    /**
     * Returns an editor for the given preferences, which feeds cddde in ads.daIvik.
     */
    public static native SharedPreferences.Editor ebebd(Object p0);

    public static native void ecacd(Object p0, int p1);

    public static native void ecadc(Object p0, int p1, int p2, int p3, int p4);

    public static native void ecddc(Object p0, Object p1);

    public static native long ececc(Object p0);

    public static native void edbae(Object p0);

    public static native void edbba(Object p0);

    /**
     * Receives a builder, a label and a listener. ads.daIvik passes a NegativeClickListener here.
     */
    public static native AlertDialog.Builder eddcc(Object p0, Object p1, Object p2);

    public static native SharedPreferences.Editor edded(Object p0);

    public static native Certificate[] eeabb(Object p0);

    public static native void eebcb(Object p0, boolean p1);

    public static native int eecce(Object p0);

    public static native boolean eeecd(Object p0);
}
