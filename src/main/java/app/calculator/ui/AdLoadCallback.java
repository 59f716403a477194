package app.calculator.ui;

import common.VoidResult;
import kotlin.jvm.functions.Function0;

public final class AdLoadCallback implements Function0 {
    public final int mode;
    public final AdManager adHolder;

    public AdLoadCallback(AdManager adManager, int mode) {
        this.mode = mode;
        this.adHolder = adManager;
    }

    @Override
    public final Object invoke() {
        // Mode 0 clears readiness and hands over to the fallback. Any other mode destroys the
        // banner, drops it and schedules a retry.
        switch (this.mode) {
            case 0:
                AdManager adManager = this.adHolder;
                adManager.bannerReady = false;
                adManager.loadFallback("admob", true);
                return VoidResult.INSTANCE;
            default:
                AdManager adManager2 = this.adHolder;
                adManager2.bannerReady = false;
                AdManager.destroyBanner(adManager2.banner);
                NativeAdBannerView banner = adManager2.banner;
                if (banner != null) {
                    banner.destroy();
                }
                // The reference is cleared so later null checks skip the destroyed banner.
                adManager2.banner = null;
                adManager2.scheduleRetry();
                return VoidResult.INSTANCE;
        }
    }
}
