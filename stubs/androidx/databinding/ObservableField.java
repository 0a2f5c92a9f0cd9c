// Stand-in for the androidx.databinding runtime, which Maven Central does not serve; written from
// this project's callers (called members only).
package androidx.databinding;

/** A value that notifies its callbacks when set() replaces it with a different reference. */
public class ObservableField<T> extends BaseObservable {
    private T value;

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
