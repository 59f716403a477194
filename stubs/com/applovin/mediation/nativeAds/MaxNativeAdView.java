// Stand-in for the AppLovin MAX SDK (not rebuilt here): only the members the app calls or implements.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** Inflates the binder's layout, as the SDK does before it binds an ad's assets. */
public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    public void recycle() {}
}
