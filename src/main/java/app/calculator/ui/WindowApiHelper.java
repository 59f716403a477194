/*
 * Static pass-throughs to newer Android APIs for window insets, window metrics, install source and
 * process exit records. Each method makes one platform call and returns its result. The exception
 * is traceInputStream, which rethrows anything it catches without a throws clause. These platform
 * methods are absent on older Android releases, so callers must check the API level before calling
 * in.
 */
package app.calculator.ui;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import java.io.InputStream;
import java.util.List;

public abstract class WindowApiHelper {
    public static int systemBarsType() {
        return WindowInsets.Type.systemBars();
    }

    public static long exitTimestamp(ApplicationExitInfo applicationExitInfo) {
        return applicationExitInfo.getTimestamp();
    }

    /**
     * Throws NameNotFoundException when no package with that name is installed.
     */
    public static InstallSourceInfo installSourceInfo(PackageManager packageManager, String str) throws PackageManager.NameNotFoundException {
        return packageManager.getInstallSourceInfo(str);
    }

    public static Insets systemGesturesInsets(WindowInsets windowInsets) {
        return windowInsets.getInsets(WindowInsets.Type.systemGestures());
    }

    /**
     * Unlike getInsets, this includes the insets of bars that are currently hidden.
     */
    public static Insets insetsIgnoringVisibility(WindowInsets windowInsets, int type) {
        return windowInsets.getInsetsIgnoringVisibility(type);
    }

    public static Rect windowBounds(WindowMetrics windowMetrics) {
        return windowMetrics.getBounds();
    }

    public static WindowInsets windowInsets(WindowMetrics windowMetrics) {
        return windowMetrics.getWindowInsets();
    }

    public static InputStream traceInputStream(ApplicationExitInfo applicationExitInfo) {
        try {
            // Any exception from the platform call, including the checked IOException, is rethrown
            // unchanged through rethrow, so this method needs no throws clause.
            return applicationExitInfo.getTraceInputStream();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static List<ApplicationExitInfo> historicalExitReasons(ActivityManager activityManager, String str) {
        // Asks for at most 10 records, and pid 0 matches every process of the package.
        return activityManager.getHistoricalProcessExitReasons(str, 0, 10);
    }

    public static Insets displayCutoutInsets(WindowInsets windowInsets) {
        return windowInsets.getInsets(WindowInsets.Type.displayCutout());
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
