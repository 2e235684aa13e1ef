package app.thread;

import java.util.concurrent.Executor;

/**
 * Executor that forwards work to the shared task executor (mode 0) or runs it inline.
 */
public final class DispatchExecutor implements Executor {
    public final int mode;
    public DispatchExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable runnable) {
        // Mode 0 hands the work to the shared executor, so it may run later on another thread; any
        // other mode runs it before execute returns.
        switch (this.mode) {
            case 0:
                AppTaskExecutor.getInstance().state.executor.execute(runnable);
                return;
            default:
                runnable.run();
                return;
        }
    }
}
