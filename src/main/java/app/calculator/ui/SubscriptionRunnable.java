/*
 * Runnable that either opens the subscription screen or shows a subscription-complete alert.
 * showSubscription takes precedence: if both flags are true only the screen opens, and if both are
 * false nothing happens.
 */
package app.calculator.ui;

import com.braleria.dlcalculator.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.braleria.dlcalculator.ActivitySubscription;

public final class SubscriptionRunnable implements Runnable {
    public final boolean showSubscription;
    public final Context context;
    public final boolean showAlert;

    public SubscriptionRunnable(boolean showSubscription, Context context, boolean showAlert) {
        this.showSubscription = showSubscription;
        this.context = context;
        this.showAlert = showAlert;
    }

    @Override
    public void run() {
        if (this.showSubscription) {
            // context must be an Activity here, or the cast throws.
            Activity activity = (Activity) this.context;
            Intent intent = new
                    Intent(activity,
                    ActivitySubscription.class);
            // SINGLE_TOP reuses the subscription activity if it is already at the top of the
            // stack, instead of starting a second copy.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            activity.startActivity(intent);
            return;
        }
        if (this.showAlert) {
            // This branch works with any context, because it does not cast.
            AlertDialogFragment dialog = PickerDialogHelper
                    .createColorDialog(this.context);
            dialog.setTitleRes(
                    R.string.subscribe_complete_title);
            dialog.setMessageRes(
                    R.string.subscribe_complete_msg);
            dialog.setPositiveButtonRes(
                    android.R.string.ok, null
            );
            dialog.showFromContext(this.context);
        }
    }
}
