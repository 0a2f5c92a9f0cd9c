/*
 * Gives every task an enabled flag that starts true, and leaves start and stop as no-ops for
 * subclasses to override.
 */
package apm.task;

public abstract class BaseTask implements Task {
    protected boolean enabled = true;

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
