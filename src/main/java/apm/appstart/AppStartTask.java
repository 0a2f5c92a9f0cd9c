package apm.appstart;

import apm.task.BaseTask;

/**
 * APM task registered by TaskManager; it behaves as BaseTask.
 */
public class AppStartTask extends BaseTask {
}
