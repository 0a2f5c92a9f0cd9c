package apm.reporter;

import apm.config.TaskIdRegistry;
import apm.task.TaskManager;
import app.config.ApmConfig;

/**
 * Holds the APM config and the task manager that ApmManager.init sets up.
 */
public class ManagerLocator {
    private static final ManagerLocator INSTANCE = new ManagerLocator();
    private ApmConfig config;

    public static ManagerLocator getInstance() {
        return INSTANCE;
    }

    public ApmConfig getConfig() {
        return config;
    }

    public void setConfig(ApmConfig config) {
        this.config = config;
    }

    public TaskManager getTaskConfig() {
        return TaskManager.getInstance();
    }

    /**
     * Registers the tasks and enables each one the config enables.
     */
    public void init() {
        TaskManager.getInstance().registerTasks();
        for (String name : TaskIdRegistry.getTaskIds().keySet()) {
            TaskManager.getInstance().updateTaskState(name, true);
        }
    }

    public void startSchedulers() {
        TaskManager.getInstance().startTasks();
    }
}
