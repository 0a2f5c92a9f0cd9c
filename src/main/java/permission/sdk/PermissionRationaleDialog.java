/*
 * Shows a centred dialog that explains why permissions are needed, with one row per permission
 * model and a positive and a negative button. Callers fill a Builder. Builder.show passes it to a
 * shared instance, which inflates the layout, binds the title, rows and button texts, and wires
 * the clicks. Each button dismisses the dialog before running its listener, if one was set.
 */
package permission.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavik.tech.permission.R;
import com.cylavik.tech.permission.runtime.PermissionModel;

import java.util.ArrayList;
import java.util.List;

public class PermissionRationaleDialog {

    private static volatile PermissionRationaleDialog instance;

    /**
     * 创建一个80%屏幕宽度的弹窗
     *
     * @param activity 当前activity
     * @return dialog实例
     */
    private Dialog createDialog(Activity activity) {

        Dialog dialog = new Dialog(activity,R.style.Permission_Theme_Dialog_Transparent);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            // requestFeature must run before any content is added, which is why setContentView
            // comes only after the window is configured.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Width is 80% of the screen, truncated: a 1080-pixel screen gives 864.
            window.getAttributes().width = (int) (DensityUtils.getScreenWidth(activity) * 0.8);
            window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        dialog.setContentView(R.layout.permissionsdk_dialog_rationale);
        return dialog;
    }

    /**
     * Created on first use under the class lock; the instance holds no per-dialog state, since
     * each dialog is built from the Builder passed in.
     */
    static synchronized PermissionRationaleDialog getInstance(){
        if (instance == null){
            instance = new PermissionRationaleDialog();
        }
        return instance;
    }

    protected Dialog buildDialog(final Builder builder){
        final Dialog dialog = createDialog(builder.activity);
        // The Builder default is false, so back presses leave the dialog open unless
        // setCancelable(true) was called.
        dialog.setCancelable(builder.cancelable);

        TextView titleTv = dialog.findViewById(R.id.rationaleTitleTv);
        titleTv.setText(builder.title);

        // 内容布局
        LinearLayout contentLayout = dialog.findViewById(R.id.rationaleContentLayout);
        // Rows are added in list order; an empty list leaves the content area empty.
        for (PermissionModel model : builder.models) {
            View view = LayoutInflater.from(builder.activity).inflate(R.layout.permissionsdk_top_notify_dialog_item, null, false);
            TextView title = view.findViewById(R.id.top_dialog_title_tv);
            title.setText(model.title);
            TextView content = view.findViewById(R.id.top_dialog_content_tv);
            content.setText(model.rationale);
            contentLayout.addView(view);
        }

        TextView positiveTv =  dialog.findViewById(R.id.rationalePositiveTv);
        positiveTv.setText(builder.positiveText);
        // Without a setPositiveButton call, the text here is null and the color is 0.
        positiveTv.setTextColor(builder.positiveColor);
        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the listener runs with the dialog already closing.
                dialog.dismiss();
                if (builder.positiveListener != null) {
                    builder.positiveListener.onClick(v);
                }
            }
        });

        TextView negativeTv = dialog.findViewById(R.id.rationaleNegativeTv);
        // The negative button keeps its layout text color; only the positive one takes a color
        // from the Builder.
        negativeTv.setText(builder.negativeText);
        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (builder.negativeListener != null) {
                    builder.negativeListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Collects the dialog settings; the defaults are not cancelable, a null title and no
     * permission rows.
     */
    public static class Builder {
        boolean cancelable = false;

        String title = null, positiveText, negativeText;

        int positiveColor;

        List<PermissionModel> models = new ArrayList<>();

        final Activity activity;

        View.OnClickListener positiveListener;
        View.OnClickListener negativeListener;

        public Builder(final Activity activity){
            this.activity = activity;
        }


        public Builder setPositiveButton(String positiveText, int color, View.OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveColor = color;
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, View.OnClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Appends instead of replacing, so repeated calls add up; a null list is ignored.
         */
        public Builder addModels(List<PermissionModel> models){
            if (models != null){
                this.models.addAll(models);
            }
            return this;
        }

        /**
         * Builds a new Dialog on each call and returns it so the caller can dismiss it later.
         */
        public Dialog show(){
            Dialog dialog = PermissionRationaleDialog.getInstance().buildDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
