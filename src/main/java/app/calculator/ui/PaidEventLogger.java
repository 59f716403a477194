/*
 * Each event reads the ad from the shared holder when the event arrives, not when the listener was
 * made. It sends that ad's response info, a format label and the paid value to
 * CalculatorUtils2.logAdImpression.
 */
package app.calculator.ui;

import android.content.Context;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

import core.InterstitialAdManager;

/**
 * Logs paid ad events. Kind 0 reports the native ad in NativeAdHolder; any other kind reports the
 * interstitial in InterstitialAdManager.
 */
public final class PaidEventLogger implements OnPaidEventListener {
    public final int kind;
    public final Context context;

    public PaidEventLogger(Context context, int id) {
        this.kind = id;
        this.context = context;
    }

    @Override
    public void onPaidEvent(AdValue value) {
        switch (this.kind) {
            case 0:
                // The holder may have been cleared since this listener was attached, as
                // InterstitialListener does on a failed load. The event is still logged, with null
                // response info.
                NativeAd ad = NativeAdHolder
                        .instance.nativeAd;
                CalculatorUtils2.logAdImpression(
                        this.context,
                        ad == null ? null :
                                ad.getResponseInfo(),
                        "Native advanced",
                        value
                );
                return;
            default:
                // Same as kind 0: a missing interstitial gives null response info, and the event
                // is still logged.
                InterstitialAd ad1 = InterstitialAdManager.instance.interstitialAd;
                CalculatorUtils2.logAdImpression(
                        this.context,
                        ad1 == null ? null :
                                ad1.getResponseInfo(),
                        "Interstitial", value
                );
                return;
        }
    }
}
