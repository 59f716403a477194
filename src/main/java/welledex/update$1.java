/*
 * Holds a Context and acts as a dialog's dismiss listener, so each dismiss event can reach code
 * that needs that context.
 */
package welledex;

import android.content.Context;
import android.content.DialogInterface;

import np.dcc.protect.EntryPoint;

public final class update$1 implements DialogInterface.OnDismissListener {
    /**
     * Set once by the constructor and final, so each listener instance serves exactly one context.
     */
    public final Context f$0;

    static {
        EntryPoint.stub(0);
    }

    public update$1(Context context) {
        this.f$0 = context;
    }

    public static native void aaebc(Object listener, Object dialog);

    @Override
    public final native void onDismiss(DialogInterface dialogInterface);
}
