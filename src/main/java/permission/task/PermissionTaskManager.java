package permission.task;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs one task at a time on the main thread; the next starts when the running one has its
 * answer.
 */
public class PermissionTaskManager {

    private static final PermissionTaskManager INSTANCE = new PermissionTaskManager();

    private final Queue<PermissionTask> queue = new ArrayDeque<>();
    private PermissionTask running;

    public static PermissionTaskManager getInstance() {
        return INSTANCE;
    }

    public void enqueue(PermissionTask task) {
        queue.add(task);
        next();
    }

    void onResult(int requestCode) {
        PermissionTask task = running;
        if (task == null || task.requestCode != requestCode) {
            return;
        }
        running = null;
        task.callback.onResult();
        next();
    }

    /**
     * A task whose fragment is gone gets no answer; it is dropped so the queue moves on.
     */
    void onFragmentDestroyed(PermissionFragment fragment) {
        if (running != null && running.fragment == fragment) {
            running = null;
            next();
        }
    }

    private void next() {
        while (running == null && !queue.isEmpty()) {
            PermissionTask task = queue.poll();
            running = task;
            if (!task.start()) {
                onResult(task.requestCode);
            }
        }
    }
}
