/*
 * Groups Android runtime permissions into named categories and maps permission names back to group
 * codes. Each PermissionGroup constant carries a short code and a permission list built when the
 * enum initialises. At that point the phone group gains the phone-number and answer-call
 * permissions on API 26 and up, and the sensors group gains BODY_SENSORS. toGroupCodes looks each
 * name up through getGroupBasedOnPermission and returns the distinct codes in first-seen order.
 */
package com.cylavik.tech.permission.runtime;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Permission {

    /**
     * 权限组
     */
    public enum PermissionGroup {

        CALENDAR("calendar", new String[]{
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR,
        }),
        CAMERA("camera", new String[]{
                Manifest.permission.CAMERA
        }),
        CONTACTS("contacts", new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS
        }),
        LOCATION("location", new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }),
        MICROPHONE("microphone", new String[]{
                Manifest.permission.RECORD_AUDIO
        }),
        PHONE("phone", new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.USE_SIP,
                Manifest.permission.ADD_VOICEMAIL
        }),
        CALL_LOG("call_log", new String[]{
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS
        }),
        /**
         * Declared empty; the constructor adds BODY_SENSORS to it by matching the "sensors" code.
         */
        SENSORS("sensors", new String[]{}),
        ACTIVITY_RECOGNITION("activity_recognition", new String[]{
                Manifest.permission.ACTIVITY_RECOGNITION
        }),
        SMS("sms", new String[]{
                Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_WAP_PUSH,
                Manifest.permission.RECEIVE_MMS
        }),
        STORAGE("storage", new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        });

        public final String code;
        /**
         * Filled once in the constructor; getGroupBasedOnPermission searches this list.
         */
        public final List<String> permissions = new ArrayList<>();

        PermissionGroup(String code, String[] permissionNames) {
            this.code = code;
            permissions.addAll(Arrays.asList(permissionNames));
            // Matched on the code string at class initialisation, so below API 26
            // READ_PHONE_NUMBERS and ANSWER_PHONE_CALLS belong to no group and toGroupCodes skips
            // them.
            if ("phone".equals(code) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
                permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }
            if ("sensors".equals(code)) {
                permissions.add(Manifest.permission.BODY_SENSORS);
            }
        }

        /**
         * Builds the full group name; for example, CAMERA gives "android.permission-group.camera".
         */
        public static String completeGroupCode(PermissionGroup group) {
            return new StringBuilder()
                    .append("android.permission-group").append(".")
                    .append(group.code)
                    .toString();
        }

        /**
         * The match ignores case, so "SMS" finds SMS; an unknown or null code returns null.
         */
        public static PermissionGroup getGroupBasedOnCode(String code) {
            for (PermissionGroup entry : values()) {
                if (entry == null) {
                    continue;
                }

                if (entry.code.equalsIgnoreCase(code)) {
                    return entry;
                }
            }
            return null;
        }

        /**
         * The first group whose list holds the exact name wins; the lists here share no names, so
         * group order does not change the result.
         */
        private static PermissionGroup getGroupBasedOnPermission(String permission) {
            for (PermissionGroup entry : values()) {
                if (entry.permissions != null && entry.permissions.contains(permission)) {
                    return entry;
                }
            }

            return null;
        }

    }

    public static List<String> toGroupCodes(List<String> permissions) {
        List<String> groupCodes = new ArrayList<>();
        // Null or empty input gives an empty list, never null.
        if (permissions == null || permissions.isEmpty()) {
            return groupCodes;
        }
        for (String permission : permissions) {
            PermissionGroup groupEntry = PermissionGroup.getGroupBasedOnPermission(permission);
            // Names outside every group, such as INTERNET, are skipped.
            if (groupEntry == null) {
                continue;
            }

            // The contains check keeps codes unique in first-seen order; for example, [READ_SMS,
            // SEND_SMS, CAMERA] gives [sms, camera].
            if (!groupCodes.contains(groupEntry.code)) {
                groupCodes.add(groupEntry.code);
            }
        }

        return groupCodes;
    }

}
