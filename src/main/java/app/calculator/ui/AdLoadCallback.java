/*
 * Acts as the two outcome callbacks of a BannerAdManager banner, chosen by mode. Mode 0 clears the
 * ready flag and asks the manager to load its fallback. Any other mode tears the current banner
 * down and schedules a retry.
 */
package app.calculator.ui;

import core.BannerAdManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AdLoadCallback implements Function0 {
    public final int mode;
    public final BannerAdManager adHolder;

    public AdLoadCallback(BannerAdManager adManager, int mode) {
        this.mode = mode;
        this.adHolder = adManager;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                BannerAdManager adManager = this.adHolder;
                adManager.adViewReady = false;
                adManager.loadFallback("admob", true);
                return Unit.INSTANCE;
            default:
                BannerAdManager adManager2 = this.adHolder;
                adManager2.adViewReady = false;
                // The manager's destroyBanner gets the view before the view's own destroy, and the
                // field is nulled before scheduleRetry, so the retry runs with no banner held.
                BannerAdManager.destroyBanner(adManager2.adView);
                NativeAdBannerView banner = adManager2.adView;
                if (banner != null) {
                    banner.destroy();
                }
                adManager2.adView = null;
                adManager2.scheduleRetry();
                return Unit.INSTANCE;
        }
    }
}
