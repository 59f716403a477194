/*
 * Activity result callback for DLCalculatorActivity. It forwards the result code and data to
 * ActivityResultProcessor.process, tagged 1 for kind 0 and 2 for any other kind, so two handlers
 * differ only in that tag.
 */
package app.calculator.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.braleria.dlcalculator.DLCalculatorActivity;

public final class ResultHandler implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final DLCalculatorActivity activity;

    public ResultHandler(DLCalculatorActivity activity, int variant) {
        this.kind = variant;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult obj) {
        switch (kind) {
            case 0:
                // getData may return null when the launched activity set no result intent; that
                // null is passed on unchanged.
                ActivityResult activityResult = (ActivityResult) obj;
                ActivityResultProcessor.process(this.activity, 1, activityResult.getResultCode(), activityResult.getData());
                break;
            default:
                ActivityResult activityResult2 = (ActivityResult) obj;
                ActivityResultProcessor.process(this.activity, 2, activityResult2.getResultCode(), activityResult2.getData());
                break;
        }
    }
}
