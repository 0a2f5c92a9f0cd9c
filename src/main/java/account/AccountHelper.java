package account;

import android.content.Context;
import android.content.Intent;

/**
 * Tells this app that the staff account was switched in a trusted app, so the screens holding the
 * old login can sign out.
 */
public final class AccountHelper {
    public static final String ACTION_ACCOUNT_CHANGED = "com.cylavik.im.login.ACCOUNT_CHANGED";

    private AccountHelper() {
    }

    public static void onAccountChanged(Context context) {
        context.sendBroadcast(new Intent(ACTION_ACCOUNT_CHANGED).setPackage(context.getPackageName()));
    }
}
