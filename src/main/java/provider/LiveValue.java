package provider;

/**
 * A value read anew on every get.
 */
public interface LiveValue<T> {
    T get();
}
