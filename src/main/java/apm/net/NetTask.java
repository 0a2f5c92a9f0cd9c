package apm.net;

import apm.task.BaseTask;

/**
 * APM task registered by TaskManager; it behaves as BaseTask.
 */
public class NetTask extends BaseTask {
}
