/*
 * Click listener that stores a link, a context and a dialog when it is built, so a click can act
 * on all three at once.
 */
package welledex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import np.dcc.protect.EntryPoint;

public final class update$2 implements View.OnClickListener {
    public final String f$0;
    public final Context f$1;
    public final Dialog f$2;

    static {
        EntryPoint.stub(1);
    }

    /**
     * Arguments are stored exactly as given, and nothing here checks them for null.
     */
    public update$2(String url, Context context, Dialog dialog) {
        this.f$0 = url;
        this.f$1 = context;
        this.f$2 = dialog;
    }

    public static native void eddde(Object url, Object context, Object dialog, Object view);

    @Override
    public final native void onClick(View view);
}
