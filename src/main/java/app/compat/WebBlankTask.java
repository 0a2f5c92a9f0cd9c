/*
 * Declares a task type that adds nothing to BaseTask and uses inherited behavior only.
 */
package app.compat;

import apm.task.BaseTask;

public class WebBlankTask extends BaseTask {
}
