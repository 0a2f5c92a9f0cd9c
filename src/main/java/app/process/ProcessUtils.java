/*
 * Decides whether the current process is the app's main one, meaning its process name equals the
 * package name. The name is first read from the kernel's per-process command line file. If that
 * read yields nothing or throws, the ActivityManager list of running processes is scanned for an
 * entry with this pid and the package name.
 */
package app.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import app.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class ProcessUtils {

    public static void init() {

    }

    public static boolean isMainProcess(Application app) {
        try {
            // readProcessName returns an empty string when its read fails, so an empty name falls
            // through to the ActivityManager lookup.
            String procName = readProcessName(Process.myPid());
            if (TextUtils.isEmpty(procName)) {
                return isMainProcessByActivityManager(app);
            } else {
                return app.getPackageName().equals(procName);
            }
        } catch (Exception e) {
            LogUtil.debug("isMainProcess error: %s", Log.getStackTraceString(e));
            return isMainProcessByActivityManager(app);
        }
    }

    /**
     * Matches on both pid and name, so any other process of this app yields false, as does a
     * missing ActivityManager.
     */
    public static boolean isMainProcessByActivityManager(Application app) {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        String packageName = app.getPackageName();
        int myPid = Process.myPid();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = procList.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
            if (procInfo.pid == myPid && packageName.equals(procInfo.processName)) {
                return true;
            }
        }
        return false;
    }

    public static String readProcessName(int pid) {
        String processName = "";
        try {
            String path = "/proc/" + pid + "/cmdline";
            // ISO-8859-1 maps each byte to exactly one char, so every byte of the name becomes one
            // char with the same value.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "iso-8859-1"))) {
                // Collects chars until read() yields 0 (the NUL) or -1 (end of file), since both
                // fail the > 0 test.
                StringBuilder sb = new StringBuilder();
                // cmdline ends at the first NUL character
                for (int i; (i = reader.read()) > 0; ) {
                    sb.append((char) i);
                }
                sb.trimToSize();
                processName = sb.toString();
            }
        } catch (Exception e) {
            LogUtil.debug("readProcFile error: %s", Log.getStackTraceString(e));
        }
        return processName;
    }

}
