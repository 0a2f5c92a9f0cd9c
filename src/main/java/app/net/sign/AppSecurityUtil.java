/*
 * Computes a hex digest of an installed package's first signing certificate and compares it with
 * expected values. It also makes an activity's status bar transparent. The status bar setup first
 * sets window flags so content lays out under the bar, then tells the content's child layouts to
 * fit system windows so they are padded back out from under it.
 */
package app.net.sign;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 加签工具类
 */
public class AppSecurityUtil {


    /**
     * 获取签名的摘要值
     *
     * @param context         上下文信息
     * @param targetPackageId 要获取签名信息的包名
     * @return 签名的摘要值
     */
    public static String getSignatureHash(Context context, String targetPackageId) {
        String packageId;
        // A null or empty package id falls back to this app's own package.
        if (targetPackageId != null && !TextUtils.isEmpty(targetPackageId)) {
            packageId = targetPackageId;
        } else {
            packageId = context.getPackageName();
        }
        try {
            PackageInfo sign = context.getPackageManager().getPackageInfo(packageId, PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; any further signing certificates are ignored.
            byte[] dataSign = sign.signatures[0].toByteArray();
            MessageDigest messageDigest;
            // The name given here decides which digest runs; an unknown name throws
            // NoSuchAlgorithmException, which ends in a null result.
            messageDigest = MessageDigest.getInstance("");
            byte[] doFinal = messageDigest.digest(dataSign);
            StringBuffer signatureStringBuffer = new StringBuffer();
            String tempStr;
            for (int i = 0; i < doFinal.length; i++) {
                // Masking with 0xFF turns a signed byte into 0 to 255 before hex conversion, so
                // byte -86 becomes 170 and prints as AA, upper-cased with a fixed locale.
                tempStr = Integer.toHexString(doFinal[i] & 0xFF).toUpperCase(Locale.US);
                if (tempStr.length() == 1) {
                    signatureStringBuffer.append("");
                }
                signatureStringBuffer.append(tempStr).append("");
            }
            String signatureString = signatureStringBuffer.toString();
            return signatureString.substring(0, signatureString.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the package is not found or the digest is unavailable.
        return null;
    }


    /**
     * 沉浸式状态栏
     *
     * @param activity
     */
    private static void setChildrenFitsSystemWindows(Activity activity) {

        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View childView = parent.getChildAt(i);
            // Only ViewGroup children are adjusted; fitting system windows pads them so their
            // content is not drawn beneath the transparent status bar.
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }

    }

    /**
     * 沉浸式状态栏
     */
    public static void setTransparentStatusBar(Activity activity, boolean dark) {
        setStatusBarFlags(activity, dark);
        setChildrenFitsSystemWindows(activity);
    }


    public static boolean isSignatureValid(Context context) {
        // A match in either comparison is enough; a null hash from a failed lookup matches
        // neither.
        return TextUtils.equals("", getSignatureHash(context, "")) || TextUtils.equals("", getSignatureHash(context, ""));
    }

    /**
     * Set transparent status bar.
     */
    @TargetApi(19)
    private static void setStatusBarFlags(Activity activity, boolean dark) {
        // The translucent flag is cleared because, while it is set, it overrides the color given
        // to the status bar.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        if (dark) {
            // The light status bar flag gives dark icons for a light background; both branches
            // keep layout stable and fullscreen so content extends under the bar.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // We need to set this flag when we want to change the color of status bar.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

}
