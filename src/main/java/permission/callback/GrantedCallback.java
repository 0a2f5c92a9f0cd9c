/*
 * Receives the permissions that the request ended up granting.
 */
package permission.callback;

public interface GrantedCallback<T> {
    void onGranted(T granted);
}
