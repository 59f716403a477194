package channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.webkit.WebView;

import com.UiBridge;

import welledex.IoBridge;

import io.sonic.SonicCore;

import java.io.FileOutputStream;
import java.io.InputStream;

import np.dcc.protect.EntryPoint;

/**
 * Shows a one-time dialog holding a WebView, with a MediaPlayer, and keeps its state in static
 * fields. appContext stays null until daIvik runs, so getContext is only useful after that call.
 */
public class ads {

    static MediaPlayer player = new MediaPlayer();
    static Context appContext;
    /**
     * Each use reads a slice by offset, length and key. The slices lie end to end, e.g. 0+11,
     * 11+8, 19+16, up to 285+5. Inserting or removing an entry shifts every later slice, while
     * changing one entry in place does not.
     */
    private static final short[] encodedStrings = {861, 874, 875, 894, 868, 820, 853, 894, 867, 848, 819, 1536, 1540, 1599,
            1568, 1586, 1540, 1572, 1646, 1769, 1687, 1783, 1741, 1729, 1762, 1760, 1747, 1791, 1762, 1763, 1685, 1788,
            1782, 1693, 1688, 1346, 1342, 1378, 1406, 1388, 1353, 1378, 1405, 881, 783, 879, 853, 857, 890, 888, 843,
            871, 890, 891, 781, 868, 878, 773, 768, 465, 429, 497, 493, 511, 474, 497, 494, 902, 1012, 908, 998, 977,
            984, 1021, 986, 978, 904, 1015, 985, 902, 1012, 908, 998, 974, 913, 1021, 986, 978, 907, 968, 969, 976, 996,
            987, 1003, 902, 1012, 908, 998, 977, 984, 1021, 986, 978, 907, 905, 969, 976, 996, 987, 979, 1579, 1538,
            1560, 1658, 1577, 1538, 1543, 1660, 1542, 1587, 1651, 1658, 1542, 1575, 1659, 1574, 1542, 1587, 1598, 1552,
            1579, 1548, 1574, 1565, 1565, 1551, 1594, 1572, 1540, 1569, 1570, 1663, 1567, 1566, 1548, 1562, 1564, 1548,
            1594, 1593, 2157, 2138, 2139, 2126, 2132, 2052, 2149, 2126, 2131, 2144, 2051, 1132, 1104, 1113, 1117, 1103,
            1113, 1052, 1112, 1107, 1099, 1106, 1104, 1107, 1117, 1112, 1052, 1096, 1108, 1113, 1052, 1107, 1102, 1109,
            1115, 1109, 1106, 1117, 1104, 1052, 1105, 1107, 1112, 1052, 1147, 1145, 1128, 1137, 1139, 1144, 1132, 1151,
            1042, 1151, 1139, 1137, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052,
            1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052,
            1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052,
            1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052,
            1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1052, 1269, 1268, 1254, 1165, 1176};

    // Runs only while the preference flag is still set; the flag is cleared afterwards.
    public static void daIvik(Context context) {
        // This must be assigned first, because every later getContext() call reads it.
        appContext = context;
        SharedPreferences prefs = UiBridge.bdebd(getContext(), SonicCore.ebece(getContext()), 0);
        // The default is true, so a missing key counts as a first run.
        boolean isFirstRun = AdsBridge.dddde(prefs, AdsBridge.ddeed(getStrings(),0,11,775), true);
        if (isFirstRun) {
            {
                try {
                    InputStream in = SonicCore.adddd(IoBridge.aeaea(getContext()), IoBridge.abcdd(StringDecoder.aebcd(getStrings(),11,8,1619)));
                    String dat = AdsBridge.acbdb(AdsBridge.aecbe(AdsBridge.aecbe(new StringBuffer(), AdsBridge.acbdb(AdsBridge.aecbe(AdsBridge.aecbe(new StringBuffer(), IoBridge.abcdd(SonicCore.aceeb(getStrings(),19,16,1701))), SonicCore.ebece(getContext())))), IoBridge.abcdd(IoBridge.bbcae(getStrings(),35,8,1294))));
                    // The output path is built as slice 19+16, then SonicCore.ebece(context), then
                    // slice 35+8. The same ebece value names the preferences above.
                    FileOutputStream out = new FileOutputStream(dat);
                    byte[] buff = new byte[1024];
                    int read;
                    // A return of -1 marks end of input. Only read bytes are written, so a short
                    // final chunk is not padded to 1024.
                    while ((read = IoBridge.cdebe(in, buff)) != -1) {
                        IoBridge.edbba(out, buff, 0, read);
                    }
                    AdsBridge.abaed(in);
                    AdsBridge.ecdac(out);
                    UiBridge.aadce(out);
                    // The player source is built the same way as the copy target, but with slices
                    // 43+16 and 59+8.
                    player = SonicCore.dceca(getContext(), AdsBridge.deccc(AdsBridge.acbdb(AdsBridge.aecbe(AdsBridge.aecbe(new StringBuffer(), AdsBridge.acbdb(AdsBridge.aecbe(AdsBridge.aecbe(new StringBuffer(), IoBridge.abcdd(SonicCore.aceeb(getStrings(),43,16,829))), SonicCore.ebece(getContext())))), IoBridge.abcdd(SonicCore.aceeb(getStrings(),59,8,413))))));
                    // getPlayer() may return null here, depending on UiBridge.deebb().
                    AdsBridge.ecbdd(getPlayer());
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    SonicCore.bbaab(builder, IoBridge.abcdd(AdsBridge.dcbda()), new PositiveClickListener());
                    UiBridge.eddcc(builder, IoBridge.abcdd(SonicCore.aceeb(getStrings(),67,44,958)), new NegativeClickListener());
                    WebView myWebView = new WebView(getContext());
                    AdsBridge.cbeea(myWebView, IoBridge.abcdd(SonicCore.aceeb(getStrings(),111,40,1610)));
                    UiBridge.deaeb(builder, myWebView);
                    AlertDialog alert = SonicCore.aaaeb(builder);
                    AdsBridge.eaaea(alert, false);
                    UiBridge.ddbaa(alert);
                } catch (Exception d) {
                    // Any exception in the block ends up here. The message is slice 162+123
                    // followed by the exception. Control then falls through, so the flag below is
                    // cleared whether or not the dialog was shown.
                    UiBridge.aaeed(SonicCore.baeec(getContext(), AdsBridge.acbdb(AdsBridge.eabda(AdsBridge.aecbe(new StringBuffer(), IoBridge.bbcae(getStrings(),162,123,1084)), d)),1));
                }
            }
            // Storing false under key slice 151+11 makes every later call skip the block.
            SonicCore.ccbac(UiBridge.cddde(UiBridge.ebebd(prefs), StringDecoder.aebcd(getStrings(),151,11,2103), false));
        }
    }

    /**
     * Its click handler is native. It holds its own slice table, separate from the outer one.
     */
    static class PositiveClickListener implements DialogInterface.OnClickListener {
        private static final short[] encodedStrings;

        static {
            EntryPoint.stub(31);
            encodedStrings = new short[]{2498, 2492, 2524, 2534, 2538, 2505, 2507, 2552, 2516, 2505, 2504, 2494, 2519, 2525,
                    2486, 2483, 2847, 2915, 2879, 2851, 2865, 2836, 2879, 2848};
        }

        public static native short[] badcb();

        public static native MediaPlayer bbebb();

        public static native Context dadeb();

        @Override
        public native void onClick(DialogInterface dialog, int which);
    }

    /**
     * Its click handler is native, with its own slice table.
     */
    static class NegativeClickListener implements DialogInterface.OnClickListener {
        private static final short[] encodedStrings;

        static {
            EntryPoint.stub(24);
            encodedStrings = new short[]{1733, 1723, 1755, 1761, 1773, 1742, 1740, 1791, 1747, 1742, 1743, 1721, 1744, 1754,
                    1713, 1716, 3169, 3147, 3099, 3176, 3139, 3189, 3162, 3154, 3136, 3171, 3103, 3103, 495, 480, 490,
                    508, 481, 487, 490, 416, 487, 480, 506, 491, 480, 506, 416, 495, 493, 506, 487, 481, 480, 416, 472,
                    455, 459, 473, 3161, 3184, 3178, 3080, 3163, 3184, 3189, 3086, 3188, 3137, 3073, 3080, 3188, 3157,
                    3081, 3156, 3188, 3137, 3148, 3170, 3161, 3198, 3156, 3183, 3183, 3197, 3144, 3158, 3190, 3155,
                    3152, 3085, 3181, 3180, 3198, 3176, 3182, 3198, 3144, 3147};
        }

        public static native Context abbeb();

        public static native MediaPlayer decba();

        public static native short[] deeeb();

        @Override
        public native void onClick(DialogInterface dialog, int which);
    }
    
    /**
     * If decoding or charset lookup throws, the AdsBridge.dcbda() value is returned unchanged. The
     * charset name comes from slice 285+5.
     */
    public static String text(String encodedText) {
        String cleanText = AdsBridge.dcbda();
        try {
            cleanText = new String(AdsBridge.bccea(encodedText, 0), SonicCore.aceeb(getStrings(),285,5,1184));
        } catch (Exception e) {
        }
        return cleanText;
    }

    /**
     * Returns null whenever UiBridge.deebb() is zero or positive.
     */
    public static MediaPlayer getPlayer() {
        return UiBridge.deebb() < 0 ? player : null;
    }

    public static Context getContext() {
        // Returns null whenever SonicCore.bbbbc() is negative, even after daIvik has set
        // appContext.
        return SonicCore.bbbbc() >= 0 ? appContext : null;
    }

    public static short[] getStrings() {
        // Returns null whenever StringDecoder.bdeec() is zero or positive, and every slice read in
        // this class goes through this.
        return StringDecoder.bdeec() < 0 ? encodedStrings : null;
    }
}
