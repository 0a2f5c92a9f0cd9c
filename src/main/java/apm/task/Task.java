/*
 * Contract for a unit of work that can be started, stopped and switched on or off.
 */
package apm.task;

public interface Task {
    void start();

    void stop();

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
