// Stand-in for the Fyber (Inneractive) SDK (not rebuilt here): only the members the app calls.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdManager {
    private static boolean muteVideo;

    private InneractiveAdManager() {}

    public static void setMuteVideo(boolean mute) { muteVideo = mute; }

    public static void destroy() {}
}
