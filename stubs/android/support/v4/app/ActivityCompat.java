// Stand-in for the old support library's ActivityCompat (com.android.support:support-compat),
// which Maven Central does not serve and whose resources clash with androidx.core's. ARouter 1.5.2
// (arouter-api) still calls it to start a route's activity; an app build's jetifier would point
// those calls at androidx.core.app.ActivityCompat, and so does this class. Called members only.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompat {

    public static void startActivity(Context context, Intent intent, Bundle options) {
        androidx.core.content.ContextCompat.startActivity(context, intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }
}
