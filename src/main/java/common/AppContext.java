/*
 * Keeps one process-wide holder for the Application and its context, created on first use through
 * Lazy. init must run before getApplication returns anything but null. getContext falls back to
 * ContextHolder until then.
 */
package common;

import android.app.Application;
import android.content.Context;

import app.util.ContextHolder;

/**
 * 全局, 非线程安全
 */
public class AppContext {

    private Application application;
    private Context context;

    private boolean initialized;

    /**
     * Lazy synchronises creation, so only one instance exists even though the fields themselves
     * are not guarded.
     */
    private static final Lazy<AppContext> instance = new Lazy<AppContext>() {
        @Override
        protected AppContext create() {
            return new AppContext();
        }
    };

    public static AppContext getInstance() {
        return instance.get();
    }

    private AppContext() {
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        // Before init the stored context is null, so the call falls back to ContextHolder's
        // application context.
        return context == null ? ContextHolder.getAppContext() : context;
    }

    public void init(Application application) {
        // Only the first init takes effect; later calls, even with another Application, are
        // ignored.
        if(initialized) return;

        this.application = application;
        context = application.getApplicationContext();
        initialized = true;
    }
}
