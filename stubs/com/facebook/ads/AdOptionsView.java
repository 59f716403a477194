// Stand-in for the Meta Audience Network SDK's AdChoices view (not rebuilt here): only the members the app calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    private int iconColor;
    private boolean singleIcon;
    private int iconSizeDp;

    public AdOptionsView(Context context) {
        super(context);
    }

    public void setIconColor(int color) { iconColor = color; }

    public void setSingleIcon(boolean single) { singleIcon = single; }

    public void setIconSizeDp(int sizeDp) { iconSizeDp = sizeDp; }
}
