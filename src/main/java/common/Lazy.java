/*
 * Builds a value on first get and hands back that same value afterwards.
 */
package common;

public abstract class Lazy<T> {

    private T value;

    final public T get() {
        // Locking on this makes concurrent first calls run create at most once, as long as it
        // returns non-null; a null result makes the next get call create again.
        synchronized (this) {
            if(value == null) {
                value = create();
            }
            return value;
        }
    }

    protected abstract T create();
}
