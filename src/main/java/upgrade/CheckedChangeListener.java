/*
 * Callback that receives the new checked state as a boolean.
 */
package upgrade;

public interface CheckedChangeListener {
    void onCheckedChanged(boolean isChecked);
}
