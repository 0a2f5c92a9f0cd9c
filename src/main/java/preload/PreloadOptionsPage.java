/*
 * Builds the text of a debug page listing preload settings. For each package from
 * PackageManager.getPreloadLists, it writes each page's h5Url under the package key, then one
 * indented line with the method and api of each preload entry. A page with no entries still gets
 * its header line. Only when there are no pages at all does the fixed placeholder text appear.
 */
package preload;

import com.torsavex.awesome.wvcache.PackageManager;
import com.torsavex.awesome.wvcache.remote.model.PreloadListEntity;
import com.torsavex.awesome.wvcache.tools.base.TextPage;

import java.util.HashMap;
import java.util.Map;

/**
 * The apis each package's pages preload, from their map.json.
 */
public class PreloadOptionsPage extends TextPage {

    @Override
    protected String getTitle() {
        return "预加载配置";
    }

    @Override
    protected String buildContent() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, HashMap<String, PreloadListEntity>> pkg : PackageManager.getPreloadLists().entrySet()) {
            for (PreloadListEntity page : pkg.getValue().values()) {
                sb.append(String.format("[%s] %s\n", pkg.getKey(), page.h5Url));
                for (PreloadListEntity.PreloadEntity api : page.list) {
                    sb.append(String.format("  %s %s\n", api.method, api.api));
                }
            }
        }
        return sb.length() == 0 ? "暂无预加载配置" : sb.toString();
    }
}
