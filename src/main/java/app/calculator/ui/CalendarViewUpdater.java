/*
 * Packs several two-argument callbacks into one Function2 chosen by mode. Each casts target and
 * its arguments to the types that mode expects and returns Unit.INSTANCE. Mode 0 deletes a range
 * from a CalcCore and refreshes its display, and modes 2 and 3 toggle a unit on the target and
 * relabel the given TextView. Mode 4 closes the keypad dialog and opens a confirmation alert, and
 * any other mode hands an integer choice to a background thread.
 */
package app.calculator.ui;

import android.widget.TextView;

import com.braleria.dlcalculator.R;
import com.revenuecat.purchases.PurchasesError;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class CalendarViewUpdater implements Function2<Object, Object, Object> {
    public final int mode;
    public final Object target;

    public CalendarViewUpdater(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                int iIntValue = ((Integer) obj).intValue();
                int iIntValue2 = ((Integer) obj2).intValue();
                CalcCore calcCore = (CalcCore) this.target;
                // deleteRange runs first so that updateDisplay shows the text after the removal.
                calcCore.deleteRange(iIntValue, iIntValue2);
                calcCore.updateDisplay();
                return Unit.INSTANCE;
            // Case 1 has no caller in the tree and its type (BooleanConsumer) is not written: left out of the build.
            /*
            case 1:
                PurchasesError purchasesError = (PurchasesError) obj;
                ((Boolean) obj2).getClass();
                Boolean bool = Boolean.FALSE;
                ((BooleanConsumer) this.target).invoke(bool);
                return Unit.INSTANCE;
            */
            case 2:
                CalculatorKeypad keypad = (CalculatorKeypad) obj;
                TextView textView = (TextView) obj2;
                HealthFragment healthFragment = (HealthFragment) this.target;
                // The flag is flipped, and the label shows kgUnit when the new value is metric and
                // lbsUnit otherwise.
                boolean z = healthFragment.isMetric;
                healthFragment.isMetric = !z;
                textView.setText(!z ? healthFragment.kgUnit : healthFragment.lbsUnit);
                return Unit.INSTANCE;
            case 3:
                CalculatorKeypad dialogBuilder2 = (CalculatorKeypad) obj;
                TextView textView2 = (TextView) obj2;
                CounterHolder counterHolder = (CounterHolder) this.target;
                // unitMode alternates between 0 (months) and 1 (years).
                counterHolder.unitMode = (counterHolder.unitMode + 1) % 2;
                // The label is the unit string with every "%d" and ":" removed and the ends
                // trimmed, leaving only the unit word.
                textView2.setText(StringsKt.trim(StringsKt.replace(StringsKt.replace(counterHolder.hostContext.getString(counterHolder.unitMode == 0 ? R.string.MONTHUNIT : R.string.YEARUNIT), "%d", "", false), ":", "", false)).toString());
                return Unit.INSTANCE;
            case 4:
                CalculatorKeypad dialogBuilder3 = (CalculatorKeypad) obj;
                TextView textView3 = (TextView) obj2;
                // The keypad dialog closes before the alert, which starts from
                // backupScreen.pendingValue, is built and shown.
                dialogBuilder3.dialog.dismissSafely();
                BackupScreen backupScreen = (BackupScreen) this.target;
                AlertBuilder alertBuilder = new AlertBuilder(backupScreen, backupScreen.pendingValue);
                alertBuilder.onSelected = new DialogOkListener(backupScreen, 4);
                alertBuilder.onClosed = new DialogCancelListener(backupScreen, 0);
                alertBuilder.show(backupScreen.hostContext.getString(R.string.tip_alert_msg));
                return Unit.INSTANCE;
            default:
                AlertDialogFragment choiceDialog = (AlertDialogFragment) obj;
                int iIntValue3 = ((Integer) obj2).intValue();
                // The chosen index is handled on a new thread; the dialog is dismissed right after
                // start, without waiting for that work.
                new Thread(new RunnableTask((HelpScreen) this.target, iIntValue3, 0)).start();
                choiceDialog.dismissSafely();
                return Unit.INSTANCE;
        }
    }
}
