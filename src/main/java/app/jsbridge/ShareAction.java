/*
 * Shares a page's title, content and link through the system chooser. checkParams keeps the three
 * fields and needs at least one of content or url; execute joins them into one text.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

/**
 * web端分享：标题、内容和链接交给系统分享
 */
public class ShareAction extends BaseJsAction {

    private String title;
    private String content;
    private String url;

    /**
     * Opens the system share sheet with the title as subject and the content and link as text.
     * Returns null.
     */
    @Override
    public Object execute(Activity activity) {
        // The two parts are joined with one space only when both are set: content "Hi" and url "u"
        // give "Hi u", content alone gives "Hi", and url alone gives "u".
        String text = TextUtils.isEmpty(content) ? url : (TextUtils.isEmpty(url) ? content : content + " " + url);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser's title is the share title, which may be "".
        activity.startActivity(Intent.createChooser(send, title));
        return null;
    }

    @Override
    public String getActionName() {
        return "share";
    }

    @Override
    public boolean checkParams(Object data) {
        if (!(data instanceof JSONObject)) {
            return false;
        }
        JSONObject jsonData = (JSONObject) data;
        title = jsonData.optString("title");
        content = jsonData.optString("content");
        url = jsonData.optString("url");
        return !TextUtils.isEmpty(content) || !TextUtils.isEmpty(url);
    }
}
