/*
 * Maps permission group names to manifest permissions and reports whether this app holds them.
 * getPermissionStatus turns a group name into the first permission of that group the manifest
 * declares. checkPermission turns that result into 1, 2 or 3, routing PUSH to the notification
 * setting and RECORD_AUDIO to a live recording probe. The target SDK is read once and cached in a
 * static field.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.statusbar.AppUtils;
import content.compat.PermissionChecker;

public class PermissionUtils {

    /**
     * findRequestedPermission reads these arrays in order, so the first declared entry of a group
     * is the one returned.
     */
    public static final String[] storagePermissions = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final String[] callLogPermissions = new String[]{
            android.Manifest.permission.READ_CALL_LOG,
            android.Manifest.permission.WRITE_CALL_LOG,
            android.Manifest.permission.PROCESS_OUTGOING_CALLS
    };
    public static final String[] contactsPermissions = new String[]{
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.WRITE_CONTACTS,
            android.Manifest.permission.GET_ACCOUNTS
    };
    public static final String[] phonePermissions = new String[]{
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_PHONE_NUMBERS,
            android.Manifest.permission.ANSWER_PHONE_CALLS,
            android.Manifest.permission.CALL_PHONE
    };
    public static final String[] calendarPermissions = new String[]{
            android.Manifest.permission.READ_CALENDAR,
            android.Manifest.permission.WRITE_CALENDAR
    };
    public static final String[] cameraPermissions = new String[]{
            android.Manifest.permission.CAMERA
    };
    public static final String[] sensorPermissions = new String[]{
            android.Manifest.permission.BODY_SENSORS
    };
    public static final String[] locationPermissions = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    public static final String[] coarseLocationPermissions = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    public static final String[] fineLocationPermissions = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };
    public static final String[] microphonePermissions = new String[]{
            android.Manifest.permission.RECORD_AUDIO
    };
    public static final String[] smsPermissions = new String[]{
            android.Manifest.permission.READ_SMS,
            android.Manifest.permission.SEND_SMS,
            android.Manifest.permission.RECEIVE_SMS,
            android.Manifest.permission.RECEIVE_MMS,
            android.Manifest.permission.RECEIVE_WAP_PUSH
    };
    /**
     * -1 means not yet read. A failed lookup leaves it at -1, so the next call tries again.
     */
    private static int cachedTargetSdk = -1;

    public static int getTargetSdkVersion(Context context) {
        if (cachedTargetSdk < 0) {
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                cachedTargetSdk = packageInfo.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return cachedTargetSdk;
    }

    /**
     * Returns the set of permissions this app's manifest declares, or null when its own package
     * cannot be found.
     */
    public static Set<String> getRequestedPermissions(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return new HashSet<>(Arrays.asList(packageInfo.requestedPermissions));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Returns the first entry of the given array that the manifest declares, or null. With
     * locationPermissions and only ACCESS_COARSE_LOCATION declared, the fine entry is skipped and
     * the coarse one is returned.
     */
    public static String findRequestedPermission(Context context, String[] permissions) {
        Set<String> requestedPermissions = getRequestedPermissions(context);
        if (requestedPermissions != null) {
            for (String requestedPermission : permissions) {
                if (requestedPermissions.contains(requestedPermission)) {
                    return requestedPermission;
                }
            }
        }
        return null;
    }

    // Returns 1 when granted, 2 when denied or on error, 3 for an empty permission type.
    public static int checkPermission(Context context, String permissionType) {
        try {
            // TextUtils.isEmpty treats null as empty, so a null from getPermissionStatus yields 3
            // here.
            if (TextUtils.isEmpty(permissionType)) {
                return 3;
            }
            if ("PUSH".equals(permissionType)) {
                return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 2;
            }
            // Every entry of microphonePermissions is routed to the recording probe instead of a
            // platform check.
            boolean isMicrophonePerm = false;
            for (String recordAudioPerm : microphonePermissions) {
                if (TextUtils.equals(recordAudioPerm, permissionType)) {
                    isMicrophonePerm = true;
                    break;
                }
            }
            if (isMicrophonePerm) {
                return canRecordAudio() ? 1 : 2;
            }
            int granted = 0;
            // The branch follows the app's target SDK, not the device. A target of 23 or more uses
            // checkSelfPermission, while a target of 22, or -1 after a failed lookup, uses
            // PermissionChecker. Only PERMISSION_GRANTED turns granted into 1, and 0 becomes 2.
            if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                granted = (context.checkSelfPermission(permissionType) == PackageManager.PERMISSION_GRANTED) ? 1 : granted;
            } else {
                granted = (PermissionChecker.checkPermission(context, permissionType) == PackageManager.PERMISSION_GRANTED) ? 1 : granted;
            }
            return granted != 0 ? 1 : 2;
        } catch (Exception e2) {
            // An exception from any check above is logged and reported as 2.
            android.util.Log.d("PermissionUtils", "error = " + e2.getMessage());
        }
        return 2;
    }

    // Probes the microphone by actually recording one buffer.
    public static boolean canRecordAudio() {
        AudioRecord audioRecord = null;
        try {
            // The size query and the AudioRecord get the same three arguments. The record buffer
            // is 100 times the reported minimum, while each read asks for one minimum-sized
            // buffer.
            int minBufferSize = AudioRecord.getMinBufferSize(44100, 16, 2);
            audioRecord = new AudioRecord(0, 44100, 16, 2, minBufferSize * 100);
            short[] buffer = new short[minBufferSize];
            try {
                audioRecord.startRecording();
            } catch (Exception e2) {
                audioRecord.release();
                return false;
            }
            // A recording state other than 3, or a read returning zero or a negative code, counts
            // as no access. Every exit releases the recorder.
            if (audioRecord.getRecordingState() != 3) {
                audioRecord.stop();
                audioRecord.release();
                return false;
            } else if (audioRecord.read(buffer, 0, minBufferSize) <= 0) {
                audioRecord.stop();
                audioRecord.release();
                return false;
            } else {
                audioRecord.stop();
                audioRecord.release();
                return true;
            }
        } catch (Exception e3) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            return false;
        }
    }

    /**
     * Unlike checkPermission, this branches on AppUtils.getSdkInt() and has no PUSH or microphone
     * special cases.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return AppUtils.getSdkInt() >= 23 ? context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED : PermissionChecker.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the system app details screen for this context's package. A null context does nothing,
     * and a failure to start the activity is ignored.
     */
    public static void openAppSettings(Context currentActivity) {
        if (currentActivity == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", currentActivity.getPackageName(), null));
            currentActivity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Produces the string checkPermission expects: the literal PUSH, a declared manifest
     * permission, or null when the manifest declares none of the group. Matching is
     * case-sensitive, and permissionName must not be null.
     */
    public static String getPermissionStatus(Context context, String permissionName) {
        switch (permissionName) {
            case "PUSH":
                return "PUSH";
            case "MICROPHONE":
                return findRequestedPermission(context, microphonePermissions);
            case "FINE_LOCATION":
                return findRequestedPermission(context, fineLocationPermissions);
            case "CONTACTS":
                return findRequestedPermission(context, contactsPermissions);
            case "SENSORS":
                return findRequestedPermission(context, sensorPermissions);
            case "CALL_LOG":
                return findRequestedPermission(context, callLogPermissions);
            case "SMS":
                return findRequestedPermission(context, smsPermissions);
            case "COARSE_LOCATION":
                return findRequestedPermission(context, coarseLocationPermissions);
            case "STORAGE":
                return findRequestedPermission(context, storagePermissions);
            case "CALENDAR":
                return findRequestedPermission(context, calendarPermissions);
            case "LOCATION":
                return findRequestedPermission(context, locationPermissions);
            case "PHONE":
                return findRequestedPermission(context, phonePermissions);
            case "CAMERA":
                return findRequestedPermission(context, cameraPermissions);
            // ALBUM shares storagePermissions with STORAGE, so both resolve to the same
            // permission.
            case "ALBUM":
                return findRequestedPermission(context, storagePermissions);
            // unknown is not empty, so checkPermission sends it to the platform check instead of
            // returning 3.
            default:
                return "unknown";
        }
    }
}
