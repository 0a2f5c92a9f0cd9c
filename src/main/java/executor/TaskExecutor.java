/*
 * Runs background work on two executors that last for the whole process: a cached pool for
 * immediate tasks, reached through the singleton, and one static single-thread scheduler for
 * delayed ones.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Background work: a pool for tasks and a scheduler for delayed ones.
 */
public final class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    /**
     * The cached pool starts a thread for each concurrent task and reuses idle ones.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * All delayed tasks share one thread, so a long task holds back every task scheduled after it.
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        SCHEDULER.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
