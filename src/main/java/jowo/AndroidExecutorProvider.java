/*
 * Supplies an executor that posts tasks to the main thread instead of using a thread pool.
 */
package jowo;

import java.util.concurrent.Executor;

public final class AndroidExecutorProvider extends ExecutorProvider {
    @Override
    public Executor newExecutor() {
        return new MainThreadExecutor();
    }
}
