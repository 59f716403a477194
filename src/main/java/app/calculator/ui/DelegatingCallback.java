/*
 * Adapts the calendar fragment's ovulation dialog to a no-argument Kotlin callback; both branches
 * call showOvulationDialog and return Unit.
 */
package app.calculator.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DelegatingCallback implements Function0 {
    public final int index;
    public final CalendarFragment owner;

    public DelegatingCallback(CalendarFragment calendarFragment, int index) {
        this.index = index;
        this.owner = calendarFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                this.owner.showOvulationDialog();
                return Unit.INSTANCE;
            default:
                this.owner.showOvulationDialog();
                return Unit.INSTANCE;
        }
    }
}
