/*
 * Runs the update-dialog flow. UpdateCheckTask does its work in doInBackground on an AsyncTask
 * worker thread and produces a JSONObject. onPostExecute then hands that object, with the task, to
 * abcbe on the main thread. When the dialog's link is clicked, the click handler starts an
 * activity for the link, dismisses the dialog and tells SonicCore the dialog closed. When the
 * dialog is dismissed without a click, only that SonicCore call is made.
 */
package welledex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import channel.StringDecoder;
import channel.UriUtils;

import com.UiBridge;

import io.sonic.SonicCore;

import np.dcc.protect.EntryPoint;

import org.json.JSONObject;

public class update {
    // Encoded string table
    private static final short[] short_;

    static {
        EntryPoint.stub(3);
        short_ = new short[]{957, 913, 912, 906, 923, 902, 906, 990, 913, 908, 990, 959, 942, 951, 990, 939, 940, 946,
                990, 919, 909, 990, 919, 912, 904, 927, 914, 919, 922, 688, 703, 693, 675, 702, 696, 693, 767, 696, 703,
                677, 692, 703, 677, 767, 688, 690, 677, 696, 702, 703, 767, 647, 664, 660, 646, 3026, 2999, 2999, 2999,
                2999, 2999, 2999, 1976, 2013, 2013, 2013, 2013, 2013, 2013, 2184, 2203, 2203, 2203, 2203, 2203, 2203,
                1322, 1337, 1337, 1337, 1337, 1337, 1337, 3006, 3035, 3035, 3035, 3035, 3035, 3035, -8251, -9704, -8251,
                -9709, -8251, -9689, -8251, -9692, -8251, -9705, -8251, -9688, 2000, -8251, -9711, -8251, -9710, -8251,
                -9702};
    }

    /**
     * Package-level bridge that passes all five arguments unchanged to bacec, so classes outside
     * update can reach it.
     */
    static void access$000(Context context, String title, String message, String url, String version) {
        bacec(context, title, message, url, version);
    }

    public static native short[] aeebc();

    public static native void bacec(Object context, Object title, Object message, Object url, Object version);

    public static native AsyncTask bedae(Object context, Object apiUrl);

    public static native void daIvik(Context context);

    // Opens the link if there is one, then closes the dialog
    static void _lambda$showUpdateDialog$0(String url, Context context, Dialog dialog, View view) {
        // When UiBridge.isEmpty reports the link empty, no activity is started. The dialog is
        // still dismissed and SonicCore is still notified, so the close steps run either way.
        if (!UiBridge.isEmpty(url)) {
            Uri uri = UriUtils.parse(url);
            // The Intent action is built by StringDecoder from the short table that aeebc returns,
            // using fixed arguments.
            String action = StringDecoder.decode(aeebc(), 29, 26, 721);
            UiBridge.startActivity(context, new Intent(action, uri));
        }
        // The dialog is dismissed only after the activity launch, so the launch uses the context
        // while the dialog is still up.
        UiBridge.dismiss(dialog);
        SonicCore.onUpdateDialogClosed(context);
    }

    /**
     * Dismiss path: it only notifies SonicCore, which matches the final step of the click path.
     */
    static void _lambda$showUpdateDialog$1(Context context, DialogInterface dialogInterface) {
        SonicCore.onUpdateDialogClosed(context);
    }

    private static native void showUpdateDialog(Context context, String title, String message, String url, String version);

    /**
     * Uses raw AsyncTask types. The Object-typed overrides cast their arguments and forward them
     * to typed static methods that take the task as their first argument.
     */
    private static class UpdateCheckTask extends AsyncTask {
        private static final short[] short_;
        /**
         * Context and apiUrl are set once in the constructor and never reassigned.
         */
        private final Context context;
        private final String apiUrl;

        static {
            EntryPoint.stub(2);
            short_ = new short[]{2768, 2770, 2755, 3196, 3147, 3147, 3158, 3147, 3097, 3167, 3164, 3149, 3162, 3153,
                    3152, 3159, 3166, 3097, 3165, 3160, 3149, 3160, 3075, 3097, 2823, 2850, 2870, 2867, 2854, 2871,
                    2835, 2865, 2854, 2875, 2852, 2875, 2854, 2859, 2011, 2046, 2026, 2031, 2042, 2027, 1999, 2029,
                    2042, 2023, 2040, 2023, 2042, 2039, 2548, 2542, 2504, 2541, 2553, 2556, 2537, 2552, 1091, 1118,
                    1091, 1115, 1106, 1343, 1306, 1294, 1291, 1310, 1295, 1354, 1323, 1308, 1291, 1283, 1286, 1291,
                    1288, 1286, 1295, 1987, 2000, 1991, 1990, 2012, 2010, 2011, 949, 910, 907, 910, 911, 919, 910, 960,
                    950, 901, 914, 915, 905, 911, 910, 2634, 2639, 2651, 2654, 2635, 2650, 2666, 2637, 2643, 1794, 1795,
                    1813, 1797, 1812, 1807, 1814, 1810, 1807, 1801, 1800, 1777, 1791, 1685, 420, 389, 458, 398, 399,
                    409, 393, 408, 387, 410, 414, 387, 389, 388, 458, 395, 412, 395, 387, 390, 395, 392, 390, 399, 452,
                    3025, 3056, 3007, 3050, 3055, 3067, 3070, 3051, 3066, 3007, 3070, 3049, 3070, 3062, 3059, 3070,
                    3069, 3059, 3066, 1725, 1674, 1674, 1687, 1674, 1752, 1672, 1689, 1674, 1675, 1681, 1686, 1695,
                    1752, 1714, 1707, 1719, 1718, 1730, 1752, 2808, 2777, 2710, 2770, 2775, 2754, 2775, 2710, 2756,
                    2771, 2773, 2771, 2783, 2752, 2771, 2770, 2710, 2768, 2756, 2777, 2779, 2710, 2807, 2790, 2815,
                    2712};
        }

        public UpdateCheckTask(Context context, String apiUrl) {
            this.context = context;
            this.apiUrl = apiUrl;
        }

        public static native void abcbe(Object task, Object result);

        public static native Context accbe(Object task);

        public static native JSONObject bbadc(Object task, Object params);

        public static native String cdacc(Object task);

        public static native short[] deceb();

        public static native void eadac(Object context, Object title, Object message, Object url, Object version);

        @Override
        protected Object doInBackground(Object[] params) {
            return bbadc(this, (Void[]) params);
        }

        /**
         * Typed overload that matches the Void-parameter, JSONObject-result signature.
         */
        protected native JSONObject doInBackground(Void... params);

        @Override
        protected void onPostExecute(Object result) {
            abcbe(this, (JSONObject) result);
        }

        /**
         * Typed overload that takes a JSONObject result.
         */
        protected native void onPostExecute(JSONObject result);
    }
}
