/*
 * Resume state that always reports false, because its private flag starts false and nothing in the
 * class sets it.
 */
package app.download.task;

public class DefaultResumeState implements ResumeState {
    private boolean breakpointResumed = false;

    @Override
    public boolean isBreakpointResumed() {
        return breakpointResumed;
    }
}
