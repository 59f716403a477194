package app.calculator.ui;

import com.braleria.dlcalculator.R;
import android.content.Context;

import callbacks.ItemClickListener;

import results.VoidResult;

/**
 * Item click that closes the keypad dialog and opens a text prompt prefilled with markValue.
 */
public final class ShowDialogAction implements ItemClickListener {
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
                presenter.markValue
        );
        Context context;
        int index = this.index;
        // Entered text goes to ValueFormatAction kind 1, which stores it as markValue and
        // reapplies; the secondary button goes to IndexedAction kind 2.
        b.onTextSet = new ValueFormatAction(this.presenter, index, 1
        );
        b.secondaryAction = new IndexedAction(this.presenter, index,
                2);
        Context context1 = this.presenter.context;
        context = context1 == null ? null :
                context1;
        // For index 0 the title depends on markType: 0 gives the mark character title, anything
        // else the mark digit title. Other indices get the mark group title.
        b.show(context.getString(index == 0 ? presenter
                .markType == 0 ? R.string.mark_char_title
                : R.string.mark_digit_title : R.string.mark_group_title));
        return VoidResult.INSTANCE;
    }
}
