/*
 * A callback for LoanCalculatorFragment chosen by kind. Kind 0 logs a loan-share analytics event
 * when a host context exists, and any other kind calls editAmount(false) on the fragment.
 * CounterLabelUpdater uses kind 1 as the currency picker's close callback.
 */
package app.calculator.ui;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShareLoanTask implements Function0<Unit> {
    public final int kind;
    public final LoanCalculatorFragment owner;

    public ShareLoanTask(LoanCalculatorFragment loanCalculatorFragment, int kind) {
        this.kind = kind;
        this.owner = loanCalculatorFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                LoanCalculatorFragment loanCalculatorFragment = this.owner;
                Context context = loanCalculatorFragment.hostContext;
                if (context == null) {
                    context = null;
                }
                // No event is logged when the fragment has no host context.
                if (context != null) {
                    FirebaseAnalytics.getInstance(context).logEvent("user_action_share_loan", null);
                }
                return Unit.INSTANCE;
            default:
                this.owner.editAmount(false);
                return Unit.INSTANCE;
        }
    }
}
