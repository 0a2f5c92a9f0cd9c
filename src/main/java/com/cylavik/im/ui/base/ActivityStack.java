/*
 * Keeps a static registry of activities in a concurrent queue; BaseActivity adds itself in
 * onCreate and removes itself in onDestroy.
 */
package com.cylavik.im.ui.base;

import android.app.Activity;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ActivityStack {
    private static Collection<Activity> activities = new ConcurrentLinkedQueue<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Matches by reference and removes every matching entry; the queue's iterator allows
        // removal during the loop.
        for (Activity activity1 : activities) {
            if (activity1 == activity) {
                activities.remove(activity1);
            }
        }
    }

}
