/*
 * On any broadcast it receives, looks for a file named test.apk in the app's external Downloads
 * directory. If the file exists, it passes the path to ApkInstaller.install; otherwise it does
 * nothing.
 */
package com.cylavik.im.login.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import installer.ApkInstaller;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.apk");
        if(file.exists()) {
            // 测试安装
            ApkInstaller.install(context, file.getPath());
        }
    }
}
