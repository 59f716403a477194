package channel;

import np.dcc.protect.EntryPoint;

/**
 * Every method is native. The static block calls EntryPoint.stub(25) on first use of the class.
 */
public class StringDecoder {
    public static int flowKey = -218;

    static {
        EntryPoint.stub(25);
    }

    public static native String aebcd(short[] p0, int p1, int p2, int p3);

    public static native int bdeec();

    public static native int caadc(Object p0);

    public static native String eaabc(String p0);
}
