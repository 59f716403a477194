// Stand-in for the AppLovin MAX SDK (not rebuilt here): only the members the app calls or implements.
package com.applovin.mediation;

/** Only served by an ad server; the stand-in loaders never create one. */
public interface MaxAd {
}
