/*
 * Handles taps on loan form controls for LoanCalculatorFragment, with the action chosen by kind.
 * Kind 0 toggles graceUnit, and any kind other than 0 or 1 toggles periodUnit. Both toggles flip
 * the unit between 0 and 1 and relabel the passed TextView with the month or year unit text. Kind
 * 1 closes the keypad dialog and opens a currency picker whose selection and close callbacks lead
 * back into the fragment.
 */
package app.calculator.ui;

import android.content.Context;
import android.widget.TextView;

import com.braleria.dlcalculator.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class CounterLabelUpdater implements Function2<Object, Object, Object> {
    public final int kind;
    public final LoanCalculatorFragment owner;

    public CounterLabelUpdater(LoanCalculatorFragment loanCalculatorFragment, int kind) {
        this.kind = kind;
        this.owner = loanCalculatorFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        CalculatorKeypad calculatorKeypad = (CalculatorKeypad) obj;
        TextView textView = (TextView) obj2;
        switch (kind) {
            case 0:
                LoanCalculatorFragment loanCalculatorFragment = this.owner;
                // (x + 1) % 2 flips 0 to 1 and 1 to 0, so the stored unit alternates on every tap.
                int graceUnit = (loanCalculatorFragment.graceUnit + 1) % 2;
                loanCalculatorFragment.graceUnit = graceUnit;
                Context context = loanCalculatorFragment.hostContext;
                if (context == null) {
                    context = null;
                }
                // Any %d placeholder and colon in the unit string are removed and the rest
                // trimmed, leaving only the unit word for the label.
                textView.setText(StringsKt.trim(StringsKt.replace(StringsKt.replace(context.getString(graceUnit == 0 ? R.string.MONTHUNIT : R.string.YEARUNIT), "%d", "", false), ":", "", false)).toString());
                return Unit.INSTANCE;
            case 1:
                // The keypad dialog is dismissed before the picker opens, so it is not left behind
                // the picker.
                calculatorKeypad.dialog.dismissSafely();
                LoanCalculatorFragment loanCalculatorFragment2 = this.owner;
                AlertBuilder alertBuilder = new AlertBuilder(loanCalculatorFragment2, loanCalculatorFragment2.currencyPref);
                // PreferenceUpdater2 kind 3 stores the chosen currency and reloads it.
                // ShareLoanTask kind 1 calls editAmount(false) when the picker closes.
                alertBuilder.onSelected = new PreferenceUpdater2(loanCalculatorFragment2, 3);
                alertBuilder.onClosed = new ShareLoanTask(loanCalculatorFragment2, 1);
                Context context2 = loanCalculatorFragment2.hostContext;
                alertBuilder.show((context2 != null ? context2 : null).getString(R.string.select_currency_title));
                return Unit.INSTANCE;
            default:
                LoanCalculatorFragment loanCalculatorFragment3 = this.owner;
                // Same toggle as kind 0 but on periodUnit, so the grace and period units switch
                // independently of each other.
                int periodUnit = (loanCalculatorFragment3.periodUnit + 1) % 2;
                loanCalculatorFragment3.periodUnit = periodUnit;
                Context context3 = loanCalculatorFragment3.hostContext;
                if (context3 == null) {
                    context3 = null;
                }
                textView.setText(StringsKt.trim(StringsKt.replace(StringsKt.replace(context3.getString(periodUnit == 0 ? R.string.MONTHUNIT : R.string.YEARUNIT), "%d", "", false), ":", "", false)).toString());
                return Unit.INSTANCE;
        }
    }
}
