/*
 * Runnable that calls reload on a CounterHolder. Every kind, including any value outside 0 to 2,
 * takes the same path, so the kind has no effect.
 */
package app.calculator.ui;

public final class RefreshRunnable implements Runnable {
    public final int kind;
    public final CounterHolder presenter;

    public RefreshRunnable(CounterHolder presenter, int id) {
        this.kind = id;
        this.presenter = presenter;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                this.presenter.reload();
                return;
            case 1:
                this.presenter.reload();
                return;
            case 2:
                this.presenter.reload();
                return;
            default:
                this.presenter.reload();
        }
    }
}
