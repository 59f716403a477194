/*
 * Extends Future with a way to register a listener together with the executor it should run on.
 */
package app.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
    void addListener(Runnable runnable, Executor executor);
}
