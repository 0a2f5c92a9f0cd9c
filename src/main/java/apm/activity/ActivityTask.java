package apm.activity;

import apm.task.BaseTask;

/**
 * APM task registered by TaskManager; it behaves as BaseTask.
 */
public class ActivityTask extends BaseTask {
}
