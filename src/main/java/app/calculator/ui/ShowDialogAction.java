package app.calculator.ui;

import com.braleria.dlcalculator.R;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Tap on the amount keypad's unit: closes the keypad and opens the currency picker at timeValue.
 */
public final class ShowDialogAction implements Function2<Object, Object, Object> {
    public final CounterHolder presenter;
    public final int index;

    public ShowDialogAction(CounterHolder presenter, int index) {
        this.presenter = presenter;
        this.index = index;
    }

    @Override
    public Object invoke(Object t1, Object t2) {
        ((CalculatorKeypad) t1).dialog.dismissSafely();
        CounterHolder presenter = this.presenter;
        AlertBuilder b = new AlertBuilder(presenter,
                presenter.timeValue
        );
        Context context;
        int index = this.index;
        // The picked code goes to ValueFormatAction kind 1, which stores it as timeValue and
        // reopens the keypad; closing the picker without a pick reopens it as well.
        b.onSelected = new ValueFormatAction(this.presenter, index, 1
        );
        // The picker's close callback takes no argument (a Function0), so it is a lambda here.
        b.onClosed = () -> {
            presenter.selectField(index, false);
            return Unit.INSTANCE;
        };
        Context context1 = this.presenter.hostContext;
        context = context1 == null ? null :
                context1;
        // For index 0 the title depends on typeCode: 0 gives the deposit title, anything else the
        // monthly deposit title. Other indices get the target title.
        b.show(context.getString(index == 0 ? presenter
                .typeCode == 0 ? R.string.mark_char_title
                : R.string.mark_digit_title : R.string.mark_group_title));
        return Unit.INSTANCE;
    }
}
