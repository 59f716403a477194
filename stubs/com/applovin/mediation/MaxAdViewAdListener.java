// Stand-in for the AppLovin MAX SDK (not rebuilt here): only the members the app calls or implements.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
