/*
 * Builds the text of a debug page that lists packaged resources served at least once, each with
 * its hit count and last hit time. It walks the map from PackageManager.getH5Resources(): first
 * each package key, then that package's resource entries.
 */
package timing;

import com.torsavex.awesome.wvcache.PackageManager;
import com.torsavex.awesome.wvcache.monitor.H5ResourceEntity;
import com.torsavex.awesome.wvcache.tools.base.TextPage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every resource served from a package: how often and when it was last served (counted in debug
 * mode).
 */
public class ResourceTimingPage extends TextPage {

    @Override
    protected String getTitle() {
        return "资源耗时";
    }

    @Override
    protected String buildContent() {
        // A new formatter is made on each call, and it is used only inside this method.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, HashMap<String, H5ResourceEntity>> pkg : PackageManager.getH5Resources().entrySet()) {
            for (H5ResourceEntity res : pkg.getValue().values()) {
                // Null entries and resources never served, with a count of 0, are left out.
                if (res != null && res.hintCount.get() > 0) {
                    sb.append(String.format("[%s] %s\n  命中次数: %s, 最近命中: %s\n", pkg.getKey(), res.localPath,
                            res.hintCount.get(), format.format(new Date(res.lastHintTimestamp))));
                }
            }
        }
        // An empty builder means no resource has been served, so a placeholder text is shown
        // instead of a blank page.
        return sb.length() == 0 ? "暂无命中" : sb.toString();
    }
}
