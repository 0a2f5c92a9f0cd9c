/*
 * Tracks app visibility through activity lifecycle callbacks on one lazily created instance.
 * register stores a filter and installs the callbacks. Starts and stops then move a counter that
 * isBackground tests for zero, while each resume records the activity, and also records it
 * separately when the filter accepts it.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ForegroundTracker {

    public interface ActivityFilter {
        boolean accept(Activity activity);
    }

    /**
     * The JVM initializes this holder class, and so the single instance, on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private static final ForegroundTracker instance = new ForegroundTracker();
    }

    private WeakReference<Activity> currentActivity;

    private WeakReference<Activity> filteredActivity;

    private ActivityFilter filter;

    /**
     * register must run before any activity starts. A stop without a matching start would push the
     * count below zero, and isBackground would then report false.
     */
    public int startedCount = 0;

    public static ForegroundTracker getInstance() {
        return InstanceHolder.instance;
    }

    private ForegroundTracker() {
    }

    public boolean isBackground() {
        return startedCount == 0;
    }

    /**
     * Each call adds another callback object, so registering twice counts every start and stop
     * twice.
     */
    public void register(Application app, ActivityFilter filter) {
        this.filter = filter;

        app.registerActivityLifecycleCallbacks(new ActivityCallbacks());
    }

    class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Weak references keep the tracker from holding a finished activity in memory.
            currentActivity = new WeakReference<>(activity);

            if (filter != null && filter.accept(activity)) {
                filteredActivity = new WeakReference<>(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
        }
    }
}
