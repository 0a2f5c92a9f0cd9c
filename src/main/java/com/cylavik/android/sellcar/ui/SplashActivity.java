/*
 * Launch screen that shows a privacy dialog until the user has agreed once, then runs
 * AppInitializer and moves to MainActivity. The agreement is remembered as a stored string under
 * checked_privacy_version, and a null value there means the dialog is still owed.
 */
package com.cylavik.android.sellcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import app.diagnostics.AppInitializer;
import app.util.SellCarPrefs;

import com.cylavik.android.sellcar.base.activity.BaseActivity;
import com.cylavik.android.sellcar.ui.activity.MainActivity;

import privacy.PrivacyDialog;
import privacy.PrivacyDialogListener;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPrivacy();
    }

    private void checkPrivacy() {
        String privacy = SellCarPrefs.getInstance().getString("checked_privacy_version");
        if (privacy == null) {
            PrivacyDialog dialog = new PrivacyDialog(this, true,
                    new PrivacyDialogListener() {

                        @Override
                        public void onAgree() {
                            // Saved before initialization starts, so the dialog is skipped on
                            // later launches.
                            SellCarPrefs.getInstance().putString("checked_privacy_version", "latest_privacy_version");
                            // Here this is the listener, so navigateToMain bridges to the
                            // activity's toMain.
                            AppInitializer.start(this::navigateToMain);
                        }

                        private void navigateToMain() {
                            toMain();
                        }

                        @Override
                        public void onDisagree() {
                            exit();
                            // Refusing ends the whole process after exit().
                            Process.killProcess(Process.myPid());
                        }
                    });
            dialog.show(getSupportFragmentManager(), PrivacyDialog.class.getSimpleName());
        } else {
            AppInitializer.start(this::toMain);
        }
    }

    private void toMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps the splash screen off the back stack.
        finish();
    }

    @Override
    protected void immersive() {
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the splash close without a transition, including when toMain
        // finishes it.
        overridePendingTransition(0, 0);
    }
}
