/*
 * Wraps a Runnable and runs it when run() is called. Both switch branches call the delegate the
 * same way, so kind has no effect on what runs.
 */
package app.calculator.ui;

public final class RunnableWrapper implements Runnable {
    public final int kind;
    public final Runnable delegate;

    public RunnableWrapper(Runnable runnable, int kind) {
        this.kind = kind;
        this.delegate = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.delegate.run();
                break;
            default:
                this.delegate.run();
                break;
        }
    }
}
