/*
 * Keeps a registry of monitoring tasks keyed by name, behind a lazily created shared instance, and
 * drives them as a group. registerTasks must run first to fill the map with its eight fixed
 * entries. startTasks then starts only the tasks whose enabled flag is set, while stopTasks stops
 * every task. updateTaskState only changes a task's flag through setEnabled, and that flag is
 * later read by startTasks and isAnyEnabled.
 */
package apm.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apm.activity.ActivityTask;
import app.compat.WebBlankTask;
import app.compat.WebViewTask;
import apm.reporter.ManagerLocator;
import apm.appstart.AppStartTask;
import apm.nativeapi.NativeApiTask;
import apm.net.NetTask;
import apm.offcache.OffCacheTask;
import apm.picture.PictureTask;
import apm.log.Logger;
import apm.config.TaskIdRegistry;

public class TaskManager {
    private static TaskManager instance;
    private final String tag = "TaskManager";
    private Map<String, Task> taskMap = new HashMap<>();

    public TaskManager() {
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the map's values into a fresh list, so callers can iterate or change the result
     * without touching the registry. The order follows HashMap iteration, not registration order.
     */
    public List<Task> getTasks() {
        List<Task> tasks = new ArrayList<>();
        if (taskMap == null) {
            return tasks;
        }
        for (Map.Entry<String, Task> entry : taskMap.entrySet()) {
            Task task = entry.getValue();
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * Returns null for null or empty names and for names not registered, e.g. "webBlank" before
     * registerTasks has run.
     */
    public Task getTask(String taskName) {
        if (TextUtils.isEmpty(taskName)) {
            return null;
        }
        return taskMap != null ? taskMap.get(taskName) : null;
    }

    /**
     * True as soon as one registered task reports enabled; false for an empty map, which is the
     * state before registerTasks.
     */
    public boolean isAnyEnabled() {
        if (taskMap == null) {
            Logger.log("acme_apm", tag, "taskMap is null ");
            return false;
        }
        for (Task task : taskMap.values()) {
            if (task.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * These keys are the names that getTask and updateTaskState look up. Calling this again
     * replaces each entry with a new instance, dropping any enabled flags set earlier.
     */
    public void registerTasks() {
        taskMap.put("activity", new ActivityTask());
        taskMap.put("net", new NetTask());
        taskMap.put("appstart", new AppStartTask());
        taskMap.put("webview", new WebViewTask());
        taskMap.put("picture", new PictureTask());
        taskMap.put("offCache", new OffCacheTask());
        taskMap.put("nativeapi", new NativeApiTask());
        taskMap.put("webBlank", new WebBlankTask());
    }

    /**
     * Disabled tasks are skipped without logging, and iteration runs over the snapshot list from
     * getTasks rather than the map itself.
     */
    public void startTasks() {
        if (taskMap == null) {
            Logger.log("acme_apm", tag, "taskMap is null ");
            return;
        }
        List<Task> tasks = getTasks();
        for (Task task : tasks) {
            if (!task.isEnabled()) {
                continue;
            }
            task.start();
        }
    }

    /**
     * Unlike startTasks, this stops every registered task whatever its enabled flag, so a task
     * disabled after it started is still stopped.
     */
    public void stopTasks() {
        List<Task> tasks = getTasks();
        for (Task task : tasks) {
            task.stop();

        }
    }


    /**
     * 根据config更新任务的状态
     */
    public void updateTaskState(String taskName, boolean sampleHit) {
        // Empty names and names never registered are ignored, leaving every flag unchanged.
        if (TextUtils.isEmpty(taskName)) {
            return;
        }
        if (taskMap.get(taskName) == null) {
            return;
        }
        // The task name is mapped to a config id through TaskIdRegistry.
        Integer taskId = TaskIdRegistry.getTaskIds().get(taskName);
        // A task ends up enabled only when the config allows its id and the sample hit; e.g.
        // config on but sampleHit false disables it.
        if (ManagerLocator.getInstance().getConfig().isTaskEnabled(taskId) && sampleHit) {
            taskMap.get(taskName).setEnabled(true);
        } else {
            taskMap.get(taskName).setEnabled(false);
        }

    }
}
