/*
 * Every kind runs the same sequence: cast the argument to AlertDialogFragment, look up the input
 * method service through the fragment's attached context, hide the keyboard for the input field's
 * window, then dismiss the dialog. Only kind 0 then starts a worker thread, passing it the
 * fragment and the field. A missing context, service or field skips only the keyboard step.
 */
package app.calculator.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Dialog callback for CalendarFragment. It hides the soft keyboard for input and dismisses the
 * dialog; kind 0 also starts an OvulationMemoSaveThread worker afterwards.
 */
public final class KeyboardHider implements Function1<Object, Object> {
    public final int kind;
    public final CalendarFragment presenter;
    public final EditText input;

    public KeyboardHider(CalendarFragment presenter, EditText input, int variant) {
        this.kind = variant;
        this.presenter = presenter;
        this.input = input;
    }

    @Override
    public Object invoke(Object obj) {
        InputMethodManager imm;

        switch (this.kind) {
            case 0:
                AlertDialogFragment dialog = (AlertDialogFragment) obj;
                Context context = this.presenter.attachedContext;
                // A detached fragment has a null context. In that case, or when the service is not
                // an InputMethodManager, imm ends up null and no keyboard call is made.
                Object service = context != null ? context.getSystemService("input_method") : null;
                imm = service instanceof InputMethodManager ? (InputMethodManager) service : null;
                View v = this.input;
                // The call needs the field's window token; flag 0 requests no extra hide
                // behaviour.
                if (v != null && imm != null)
                    imm.hideSoftInputFromWindow(
                            v.getWindowToken(),
                            0);
                // The keyboard is hidden first, while the field still belongs to the dialog being
                // shown.
                dialog.dismissSafely();
                // Runs on a new thread after the dialog is gone, with mode 1, so this callback
                // returns without waiting for it.
                new com.facebook.ads.internal.dynamicloading.OvulationMemoSaveThread(
                        1,
                        this.presenter,
                        this.input
                ).start();
                break;
            // Kind 1 and the default branch are identical, and neither starts a worker.
            case 1:
                AlertDialogFragment dialog1 = (AlertDialogFragment) obj;
                Context context1 = this.presenter.attachedContext;
                Object service1 = context1 != null ? context1.getSystemService("input_method") : null;
                imm = service1 instanceof InputMethodManager ? (InputMethodManager) service1 : null;
                View v1 = this.input;
                if (v1 != null && imm != null)
                    imm.hideSoftInputFromWindow(
                            v1.getWindowToken(),
                            0);
                dialog1.dismissSafely();
                break;
            default:
                AlertDialogFragment dialog2 = (AlertDialogFragment) obj;
                Context context2 = this.presenter.attachedContext;
                Object service2 = context2 != null ? context2.getSystemService("input_method") : null;
                imm = service2 instanceof InputMethodManager ? (InputMethodManager) service2 : null;
                View v2 = this.input;
                if (v2 != null && imm != null)
                    imm.hideSoftInputFromWindow(
                            v2.getWindowToken(),
                            0);
                dialog2.dismissSafely();
                break;
        }
        return Unit.INSTANCE;
    }
}
