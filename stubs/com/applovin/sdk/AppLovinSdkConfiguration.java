// Stand-in for the AppLovin MAX SDK (not rebuilt here): only the members the app calls or implements.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
