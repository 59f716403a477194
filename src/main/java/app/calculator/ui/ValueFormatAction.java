/*
 * Callback for a CounterHolder field at index. Kind 0 takes a Double, turns it into display text
 * and hands it to an ActionRunnable in mode 5 on a new thread. Any other kind takes a currency
 * code string, stores it as timeValue, applies the changes and reselects the field.
 */
package app.calculator.ui;

import actions.ActionRunnable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ValueFormatAction implements Function1<Object, Object> {
    public final int kind;
    public final CounterHolder presenter;
    public final int index;

    public ValueFormatAction(CounterHolder presenter, int keyId, int keyCode) {
        this.kind = keyCode;
        this.presenter = presenter;
        this.index = keyId;
    }

    @Override
    public Object invoke(Object t1) {
        String text;
        switch (this.kind) {
            case 0:
                double value = (Double) t1;
                // NaN and zero become empty text. Any other value is clamped to the range from
                // 0.001 to 9.9999999999999E11 before formatting. For example, 0.0004 and -5 both
                // become 0.001, and 2e12 becomes the upper bound.
                if (Double.isNaN(value) || value == 0.0) {
                    text = "";
                } else {
                    if (value < 1e-3) value = 1e-3;
                    else if (value > 9.9999999999999E11) value = 9.9999999999999E11;
                    text = this.presenter.numberFormat.format(value);
                }
                // The text goes to a worker on a new thread, so this callback returns before the
                // update runs.
                new Thread(new ActionRunnable(
                    this.presenter,
                    this.index,
                    text,
                    5
                )).start();
                break;
            default:
                text = (String) t1;
                // timeValue is stored before applyChanges, so the applied state includes it; the
                // amount keypad then reopens in that currency.
                this.presenter.timeValue = text;
                this.presenter.applyChanges(false);
                this.presenter.selectField(this.index, false);
                break;
        }
        return Unit.INSTANCE;
    }
}
