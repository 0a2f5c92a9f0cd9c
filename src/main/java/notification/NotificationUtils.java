/*
 * Returns true unless the user has turned off this app's notifications, as read through
 * NotificationManagerCompat.
 */
package notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationUtils {

    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
