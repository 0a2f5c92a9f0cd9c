package apm.picture;

import apm.task.BaseTask;

/**
 * APM task registered by TaskManager; it behaves as BaseTask.
 */
public class PictureTask extends BaseTask {
}
