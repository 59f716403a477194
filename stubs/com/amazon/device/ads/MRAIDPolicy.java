// Stand-in for the Amazon Publisher Services SDK (not rebuilt here): only the members the app calls.
package com.amazon.device.ads;

public enum MRAIDPolicy { CUSTOM }
