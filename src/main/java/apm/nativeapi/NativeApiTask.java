package apm.nativeapi;

import apm.task.BaseTask;

/**
 * APM task registered by TaskManager; it behaves as BaseTask.
 */
public class NativeApiTask extends BaseTask {
}
