/*
 * Lets a page set the title in the screen's title bar. checkParams stores the title and execute
 * applies it, relying on checkParams having run first.
 */
package app.jsbridge;

import android.app.Activity;

import com.cylavik.android.sellcar.R;
import com.cylavik.android.sellcar.base.widget.TitleBar;

import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

/**
 * web端修改标题栏标题
 */
public class ChangeTitleAction extends BaseJsAction {

    private String title;

    /**
     * Sets the title of the page's title bar; a screen without one keeps its state. Returns null.
     */
    @Override
    public Object execute(Activity activity) {
        // findViewById returns null when the screen's layout has no view with this id, which is
        // why the null check is needed.
        TitleBar titleBar = activity.findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
        return null;
    }

    @Override
    public String getActionName() {
        return "changeTitle";
    }

    @Override
    public boolean checkParams(Object data) {
        if (!(data instanceof JSONObject)) {
            return false;
        }
        JSONObject jsonData = (JSONObject) data;
        // Only the key has to be present: an empty value still passes and is set as the title.
        if (!jsonData.has("title")) {
            return false;
        }
        title = jsonData.optString("title");
        return true;
    }
}
