package app.calculator.ui;

import androidx.activity.result.ActivityResult;

import com.braleria.dlcalculator.DLCalculatorActivity;

/**
 * Passes an ActivityResult to ActivityResultProcessor, tagged 1 for kind 0 and 2 for every other
 * kind. This lets two result launchers share one processor.
 */
public final class ResultHandler implements androidx.activity.result.a_2 {
    public final int kind;
    public final DLCalculatorActivity activity;

    public ResultHandler(DLCalculatorActivity activity, int variant) {
        this.kind = variant;
        this.activity = activity;
    }

    @Override
    public final void b(Object obj) {
        switch (kind) {
            case 0:
                ActivityResult activityResult = (ActivityResult) obj;
                ActivityResultProcessor.process(this.activity, 1, activityResult.a, activityResult.b);
                break;
            default:
                ActivityResult activityResult2 = (ActivityResult) obj;
                ActivityResultProcessor.process(this.activity, 2, activityResult2.a, activityResult2.b);
                break;
        }
    }
}
