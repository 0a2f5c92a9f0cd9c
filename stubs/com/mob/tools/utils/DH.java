/*
 * Stand-in for the device helper of the closed Mob SDK tools: a system service of the running
 * application and a reflective no-argument instance call.
 */
package com.mob.tools.utils;

import android.app.Application;

import java.lang.reflect.Method;

public final class DH {
    private DH() {
    }

    public static final class SyncMtd {
        private SyncMtd() {
        }

        public static Object getSystemServiceSafe(String name) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                return app == null ? null : app.getSystemService(name);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }

        public static Object invokeInstanceMethod(Object receiver, String method) throws Exception {
            Method m = receiver.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(receiver);
        }
    }
}
