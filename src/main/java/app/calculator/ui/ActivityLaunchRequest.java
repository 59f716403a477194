package app.calculator.ui;

import android.content.Intent;

/**
 * Carries one launch: the intent, the activity to start it from, and the loading dialog.
 */
public final class ActivityLaunchRequest {
    public final LoadingDialog callback;
    public final androidx.fragment.app.FragmentActivity activity;
    public final Intent intent;

    public ActivityLaunchRequest(
            LoadingDialog callback,
            androidx.fragment.app.FragmentActivity activity,
            Intent intent) {
        this.callback = callback;
        this.activity = activity;
        this.intent = intent;
    }
}
