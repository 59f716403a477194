/*
 * Both modes require a non-null Boolean argument but never read its value. Mode 0 skips an empty
 * unit id; otherwise it picks the AdChoices corner from the layout direction, builds muted-video
 * native options, loads the ad and marks NativeAdHolder as loaded. Other modes with an empty id
 * finish the pending request through its onFinished callback. With an id, they load an
 * interstitial with muted-video extras and mark InterstitialAdManager as loading.
 */
package app.calculator.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import ads.PendingAdRequest;

import core.InterstitialAdManager;

import com.google.ads.mediation.fyber.FyberMediationAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Dialog callback that starts an ad load for the unit id in text. Mode 0 loads a native ad tracked
 * by NativeAdHolder; any other mode loads an interstitial tracked by InterstitialAdManager.
 */
public final class NativeAdLoader implements Function1<Object, Object> {
    public final int mode;
    public final Context context;
    public final String text;

    public NativeAdLoader(Context context, String text, int mode) {
        this.mode = mode;
        this.context = context;
        this.text = text;
    }

    @Override
    public Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                ((Boolean) obj).getClass();
                NativeAdHolder holder = NativeAdHolder.instance;
                String adUnitId = this.text;
                if (adUnitId.length() != 0) {
                    final Context context = this.context;
                    // Despite its name, rtl ends up true when the layout is not right-to-left, or
                    // when the direction cannot be read.
                    boolean rtl = true;
                    if (context != null) {
                        try {
                            Resources r = context.getResources();
                            boolean isRtl = false;
                            if (r != null) {
                                Configuration c = r.getConfiguration();
                                // Layout direction 1 is right-to-left. For example, a
                                // right-to-left locale gives isRtl true, so rtl is false and
                                // AdChoices goes to the bottom right.
                                isRtl = (c != null && c.getLayoutDirection() == 1);
                            }
                            rtl = !isRtl;
                        } catch (Exception exception) {

                        }
                    } else {
                        rtl = true;
                    }
                    int placement = rtl ? NativeAdOptions.ADCHOICES_BOTTOM_LEFT : NativeAdOptions.ADCHOICES_BOTTOM_RIGHT;
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    NativeAdOptions options = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .setAdChoicesPlacement(placement)
                            .build();
                    AdLoader loader = new AdLoader.Builder(context, adUnitId)
                            .forNativeAd(new com.amazon.aps.ads.ExitNativeAdLoadedListener(context, adUnitId))
                            .withAdListener(new InterstitialListener())
                            .withNativeAdOptions(options)
                            .build();
                    AdRequest request = new AdRequest.Builder().build();
                    loader.loadAd(request);
                    // Set as soon as the request is sent, before any result arrives;
                    // InterstitialListener sets it back to false if the load fails.
                    holder.loaded = true;
                }
                break;
            }
            default: {
                ((Boolean) obj).getClass();
                InterstitialAdManager adState = InterstitialAdManager.instance;
                String adUnitId = this.text;
                // With no unit id, no request is made; the pending request's onFinished callback
                // runs instead, when both the request and the callback exist.
                if (adUnitId.length() == 0) {
                    PendingAdRequest listener = adState.pendingRequest;
                    if (listener != null) {
                        Function0 callback = (Function0) listener.onFinished;
                        if (callback != null) {
                            callback.invoke();
                        }
                    }
                } else {
                    Bundle extras = new Bundle();
                    // The muteVideo extra is attached only for the Fyber mediation adapter.
                    extras.putBoolean("muteVideo", true);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(FyberMediationAdapter.class, extras).build();
                    InterstitialAd.load(this.context, adUnitId, adRequest, new InterstitialLoadHandler(this.context, adUnitId));
                    // Set right after the asynchronous load call, so it means a load has started,
                    // not that one has finished.
                    adState.isLoading = true;
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
