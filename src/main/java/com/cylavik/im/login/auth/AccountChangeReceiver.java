/*
 * Handles an account-change broadcast. It reads the sending package name from the "pkg" extra and
 * calls AccountHelper.onAccountChanged only when that package's signature hash equals one fixed
 * value. Other senders are ignored.
 */
package com.cylavik.im.login.auth;

import app.net.sign.AppSecurityUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import account.AccountHelper;

/**
 * 账号切换监听
 */
public class AccountChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        /**
         * 目标工程的包名
         */
        final String pkg = intent.getStringExtra("pkg");
        /**
         * 校验发送方应用签名
         */
        if("03:11:2C:F1:CF:57:72:DF:88:39:75:A9:98:F7:AE:E4:6D:6B:E7:77".equals(AppSecurityUtil.getSignatureHash(context, pkg))) {
            /**
             * 广播接收器后台策略需注意，不可启动acitivity，不可弹toast等
             */
            /**
             * 这里如果需要登出，需要弹窗，则需按照自己的项目逻辑进行开发
             */
            AccountHelper.onAccountChanged(context);
        }
    }
}
