package store;

import com.torsavex.awesome.wvcache.remote.model.Package;
import com.torsavex.awesome.wvcache.retry.ResultState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The outcome of the last poll and of each package's last install.
 */
public final class PackageStore {

    private static final PackageStore INSTANCE = new PackageStore();
    private volatile ResultState resultState = ResultState.DEFAULT;
    private final Map<String, ResultState> packageStates = new ConcurrentHashMap<>();

    public static PackageStore getInstance() {
        return INSTANCE;
    }

    public void setResultState(ResultState state) {
        resultState = state;
    }

    public ResultState getResultState() {
        return resultState;
    }

    /**
     * The last poll failed or was skipped.
     */
    public void markFailed() {
        resultState = ResultState.DEFAULT;
    }

    public void markFailed(Package pkg) {
        packageStates.put(pkg.name, ResultState.DEFAULT);
    }

    public void updateState(Package pkg, ResultState state) {
        packageStates.put(pkg.name, state);
    }

    /**
     * DEFAULT until an install of the package succeeds, and again after one fails.
     */
    public ResultState getState(String pkgName) {
        ResultState state = packageStates.get(pkgName);
        return state == null ? ResultState.DEFAULT : state;
    }
}
