// Stand-in for the AppLovin MAX SDK (not rebuilt here): only the members the app calls or implements.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
