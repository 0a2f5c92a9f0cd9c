/*
 * Checks that the account-change receiver does not broadcast an account change for a sending
 * package whose signature cannot match. The test installs the sender package with a one-off
 * signature, sends the receiver an explicit broadcast naming that package in "pkg", and then
 * asserts that no broadcast with AccountHelper.ACTION_ACCOUNT_CHANGED was sent.
 */
package com.cylavik.im.login.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountHelper;

@RunWith(RobolectricTestRunner.class)
public class AccountChangeReceiverTest {

    @Test
    public void anAccountChangeIsRefusedWhileNoSenderSignatureCanMatch() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo sender = new PackageInfo();
        sender.packageName = "com.example.staffapp";
        // A made-up signature for the sender, which the receiver's check should not accept.
        sender.signatures = new Signature[]{new Signature(new byte[]{3, 17, 44, 1})};
        shadowOf(app.getPackageManager()).installPackage(sender);

        // The intent names the receiver class directly, so it reaches this receiver without an
        // action filter.
        app.sendBroadcast(new Intent().setClassName(app, AccountChangeReceiver.class.getName())
                .putExtra("pkg", "com.example.staffapp"));
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver's own broadcasts show up in the application's sent broadcasts, so none
        // carrying the account-changed action means the change was refused.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> AccountHelper.ACTION_ACCOUNT_CHANGED.equals(i.getAction())));
    }
}
