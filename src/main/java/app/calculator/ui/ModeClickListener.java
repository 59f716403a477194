/*
 * Routes button taps to a ModeController by kind. Kind 0 forwards the tapped view's tag as a key,
 * with haptic feedback when it is enabled. Kind 1 switches mode to 0, and any other kind switches
 * it to 1; both reset the entry fields and call resetState.
 */
package app.calculator.ui;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {
    public final int kind;
    public final ModeController presenter;

    public ModeClickListener(ModeController modeController, int kind) {
        this.kind = kind;
        this.presenter = modeController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ModeController modeController = this.presenter;
        int kind = this.kind;
        switch (kind) {
            case 0:
                if (modeController.hapticEnabled) {
                    CalcUtils.performHapticFeedback(view);
                }
                // The view must carry a tag; a view without one throws NullPointerException on
                // toString.
                String tag = view.getTag().toString();
                modeController.handleKey(tag);
                break;
            case 1:
                // The four text parts, state, start and end are all cleared before resetState
                // runs, so resetState sees the cleared values.
                modeController.mode = 0;
                modeController.first = "";
                modeController.second = "";
                modeController.third = "";
                modeController.fourth = "";
                modeController.state = 0;
                modeController.start = -1;
                modeController.end = -1;
                modeController.resetState();
                break;
            default:
                modeController.mode = 1;
                modeController.first = "";
                modeController.second = "";
                modeController.third = "";
                modeController.fourth = "";
                modeController.state = 0;
                modeController.start = -1;
                modeController.end = -1;
                modeController.resetState();
                break;
        }
    }
}
