/*
 * Turns a page name plus an MtiModel's module, action and position into a report call. A null
 * model, or an empty page, module and position, returns before TrackDispatcher is consulted.
 */
package stat.track;

import android.text.TextUtils;

import com.cylavik.android.sellcar.base.track.MtiModel;

/**
 * 根据MtiModel生成统计参数，目前总是返回空字符串
 */
public class TrackModelParams {

    public static String fromModel(String pageName, MtiModel model) {
        if (model == null) {
            return "";
        }
        return report(pageName, model.module, model.action, model.position);
    }

    public static String report(String pageName,
                                String module,
                                String action,
                                String position) {
        // action is not part of this emptiness test, so a call with only action set still reaches
        // the reporter lookup.
        if (TextUtils.isEmpty(pageName)
                && TextUtils.isEmpty(module)
                && TextUtils.isEmpty(position)) {
            return "";
        }
        TrackDispatcher.getInstance().getReporter();
        return "";
    }

}
