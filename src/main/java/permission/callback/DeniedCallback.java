package permission.callback;

public interface DeniedCallback<T> {
    /**
     * @param allDenied the asked permissions less those just reported
     * @param denied    the permissions that are not granted
     */
    void onDenied(T allDenied, T denied);
}
