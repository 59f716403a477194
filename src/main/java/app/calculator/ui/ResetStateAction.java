/*
 * No-argument callback that stores a pending action on a MenuFragment and then calls
 * closeDrawerIfOpen: kind 0 stores 3, any other kind stores 1.
 */
package app.calculator.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResetStateAction implements Function0 {
    public final int kind;
    public final MenuFragment machine;

    public ResetStateAction(MenuFragment machine, int variant) {
        this.kind = variant;
        this.machine = machine;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MenuFragment menuFragment = machine;
                // The field is written before the drawer call, the same order AlertAction uses
                // when it stores 5.
                menuFragment.pendingAction = 3;
                menuFragment.closeDrawerIfOpen();
                break;
            default:
                MenuFragment menuFragment1 = machine;
                menuFragment1.pendingAction = 1;
                menuFragment1.closeDrawerIfOpen();
                break;
        }
        return Unit.INSTANCE;
    }
}
