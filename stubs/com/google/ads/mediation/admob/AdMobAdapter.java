// Stand-in for a Google Mobile Ads mediation adapter (not rebuilt here): only what the app names.
package com.google.ads.mediation.admob;

/** Named only as the key of AdMob's network extras bundle. */
public final class AdMobAdapter {
}
