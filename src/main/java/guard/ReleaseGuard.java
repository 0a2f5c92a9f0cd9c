package guard;

import com.torsavex.awesome.wvcache.WVCacheProxyImpl;

/**
 * Keeps the debug switches from changing anything unless the cache was set up in debug mode.
 */
public final class ReleaseGuard {

    private static final ReleaseGuard INSTANCE = new ReleaseGuard();

    public static ReleaseGuard getInstance() {
        return INSTANCE;
    }

    public boolean isBlocked() {
        return !WVCacheProxyImpl.getInstance().isDebug();
    }
}
