// Stand-in for a Google Mobile Ads mediation adapter (not rebuilt here): only what the app names.
package com.google.ads.mediation.fyber;

/** Named only as the key of Fyber's network extras bundle. */
public final class FyberMediationAdapter {
}
