/*
 * Keeps a static reference to the application and runs app-wide setup, both only in the main
 * process; in any other process getInstance returns null.
 */
package com.cylavik.android.sellcar;

import android.app.Application;

import app.diagnostics.AppInitializer;

import app.process.ProcessUtils;

public class SellCarApplication extends Application {

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //判断不是主进程 直接return
        if (!ProcessUtils.isMainProcess(this)) {
            return;
        }
        instance = this;

        AppInitializer.setup(this);
    }
}
