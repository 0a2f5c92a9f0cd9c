/*
 * Shows a native two-button confirm dialog for the "confirm" action and reports which button was
 * pressed back to JavaScript. checkParams stores the title, the message and both button labels in
 * fields. asyncExecute reads them on the UI thread and builds the dialog from the same layout
 * AlertAction uses, showing its two-button panel instead. The left button answers {"value":0} and
 * the right button {"value":1}. The created dialog is kept so that setTitleBackGroundColor can
 * recolor the title area.
 */
package tech.cylavik.component.webviewbridge.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import tech.cylavik.component.webviewbridge.R;
import tech.cylavik.component.webviewbridge.WVJBWebViewClient;

public class ConfirmAction extends AsyncBaseJsAction {

    /**
     * Click codes sent under "value": the right (yes) button sends 1 and the left (no) button
     * sends 0, whereas AlertAction's single button sends 0.
     */
    private final int YES = 1;
    private final int NO = 0;
    private final int CLOSE = 2;

    private String title;
    private String message;

    private String okBtnText;
    private String noBtnText;

    private DialogPlus dialog;

    /**
     * Builds the reply, e.g. NO gives {"value":0}; a JSONException is only printed and leaves the
     * object empty.
     */
    private JSONObject getClickObject(int data){
        JSONObject clickObject = new JSONObject();
        try {
            clickObject.put("value", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clickObject;
    }
    /**
     * 控制该 Action 的执行
     * @param callback
     */
    @Override
    public void asyncExecute(final Activity activity, final WVJBWebViewClient.WVJBResponseCallback callback) {
        // Without an activity the dialog cannot be built, so the method logs and returns without
        // calling back.
        if (activity == null) {
            Log.d("ConfirmAction", "activity is null");
            return;
        }
        // Posted to the UI thread because inflation and display must run there; the text fields
        // are read only when the runnable executes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup inflate = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.wb_dialog_simple, null);
                dialog = DialogPlus.newDialog(activity)
                        .setContentHolder(new ViewHolder(inflate))
                        .setGravity(Gravity.CENTER)
                        .setCancelable(false)
                        .create();

                ((TextView) dialog.getHolderView().findViewById(R.id.title))
                        .setText(title);
                ((TextView) dialog.getHolderView().findViewById(R.id.message))
                        .setText(message);

                // The reverse of AlertAction: the two-button panel is shown and the single-button
                // panel is hidden.
                dialog.getHolderView().findViewById(R.id.two_btn_panel)
                        .setVisibility(View.VISIBLE);
                dialog.getHolderView().findViewById(R.id.one_btn_panel)
                        .setVisibility(View.GONE);

                ((Button) dialog.getHolderView().findViewById(R.id.left_btn))
                        .setText(noBtnText);
                ((Button) dialog.getHolderView().findViewById(R.id.right_btn))
                        .setText(okBtnText);

                // The left button carries the no label and answers NO before dismissing.
                dialog.getHolderView().findViewById(R.id.left_btn)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //回调ＪＳ
                                callback.callback(getClickObject(NO));
                                //隐藏dialog
                                dialog.dismiss();
                            }
                        });
                // The right button carries the yes label and answers YES before dismissing.
                dialog.getHolderView().findViewById(R.id.right_btn)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //回调ＪＳ
                                callback.callback(getClickObject(YES));
                                //隐藏dialog
                                dialog.dismiss();
                            }
                        });

                dialog.show();
            }
        });
    }

    @Override
    public boolean checkParams(Object params) {
        if (!(params instanceof JSONObject)) {
            return false;
        }
        JSONObject object = (JSONObject) params;
        // All four strings are required, and optString returns an empty string for an absent key;
        // unlike AlertAction, neither button label has a fallback, so omitting yes_btn_text or
        // no_btn_text fails the check.
        title = object.optString("title");
        message = object.optString("message");
        okBtnText = object.optString("yes_btn_text");
        noBtnText = object.optString("no_btn_text");
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(message) && !TextUtils.isEmpty(okBtnText) && !TextUtils.isEmpty(noBtnText);
    }

    @Override
    public String getActionName() {
        return "confirm";
    }

    /**
     * Does nothing until the runnable has created the dialog.
     */
    public void setTitleBackGroundColor(int color){
        if (dialog != null){
            dialog.getHolderView().findViewById(R.id.title_panel)
                    .setBackgroundColor(color);
        }
    }
}
