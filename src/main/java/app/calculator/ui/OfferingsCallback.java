/*
 * Turns a RevenueCat offerings fetch into a yes/no result for a ThemeCallback. Mode 0 is the error
 * path and reports false. Any other mode is the success path: it stores the current offering in
 * the static SubscriptionManager.offering and then reports true.
 */
package app.calculator.ui;

import app.calculator.ui.SubscriptionManager;

import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OfferingsCallback implements Function1<Object, Unit> {
    public final int mode;
    public final ThemeCallback callback;

    public OfferingsCallback(ThemeCallback themeCallback, int i) {
        this.mode = i;
        this.callback = themeCallback;
    }

    @Override
    public final Unit invoke(Object obj) {
        switch (this.mode) {
            case 0:
                PurchasesError purchasesError = (PurchasesError) obj;
                Boolean bool = Boolean.FALSE;
                this.callback.invoke(bool);
                return Unit.INSTANCE;
            default:
                // getCurrent returns null when no current offering is set, and that null is stored
                // as it is.
                Offering current = ((Offerings) obj).getCurrent();
                SubscriptionManager.offering = current;
                Boolean bool2 = Boolean.TRUE;
                this.callback.invoke(bool2);
                return Unit.INSTANCE;
        }
    }
}
