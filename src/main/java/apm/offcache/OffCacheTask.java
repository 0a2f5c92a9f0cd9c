package apm.offcache;

import apm.task.BaseTask;

/**
 * APM task registered by TaskManager; it behaves as BaseTask.
 */
public class OffCacheTask extends BaseTask {
}
