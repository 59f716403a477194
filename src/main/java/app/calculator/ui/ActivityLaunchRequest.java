package app.calculator.ui;

import android.content.Intent;

/**
 * Carries one launch: the intent, the activity to start it from, and the Reader2 callback.
 */
public final class ActivityLaunchRequest {
    public final Reader2 callback;
    public final androidx.fragment.app.D_2 activity;
    public final Intent intent;

    public ActivityLaunchRequest(
            Reader2 callback,
            androidx.fragment.app.D_2 activity,
            Intent intent) {
        this.callback = callback;
        this.activity = activity;
        this.intent = intent;
    }
}
