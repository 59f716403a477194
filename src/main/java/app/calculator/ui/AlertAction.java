/*
 * Callback that receives an AlertDialogFragment from one of MenuFragment's dialogs. Kind 0
 * dismisses the dialog, sets the menu's pendingAction to 5 and then calls closeDrawerIfOpen. Any
 * other kind dismisses the dialog and opens a second one that reports an error with a single OK
 * button.
 */
package app.calculator.ui;

import com.braleria.dlcalculator.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AlertAction implements Function1<Object, Object> {
    public final int kind;
    public final MenuFragment state;

    public AlertAction(MenuFragment state, int action) {
        this.kind = action;
        this.state = state;
    }

    @Override
    public Object invoke(Object t1) {
        Unit result = Unit.INSTANCE;
        MenuFragment menuFragment = this.state;
        switch (kind) {
            case 0:
                ((AlertDialogFragment) t1).dismissSafely();
                // The value is stored before closeDrawerIfOpen is called; ResetStateAction writes
                // 3 or 1 to the same field in the same order.
                menuFragment.pendingAction = 5;
                menuFragment.closeDrawerIfOpen();
                return result;
            default:
                ((AlertDialogFragment) t1).dismissSafely();
                // The argument must be an AlertDialogFragment, or the cast above throws. The
                // replacement dialog is built only after the first has been dismissed.
                AlertDialogFragment dialog = PickerDialogHelper.createColorDialog(menuFragment.getContext() == null ? null : menuFragment.getContext());
                dialog.setTitleRes(R.string.user_data_title);
                dialog.setMessageRes(R.string.res_error_msg);
                dialog.setDismissOptions(true, false);
                dialog.setPositiveButtonRes(android.R.string.ok, null);
                dialog.showFromContext(menuFragment.getContext() == null ? null : menuFragment.getContext());
                return result;
        }
    }
}
