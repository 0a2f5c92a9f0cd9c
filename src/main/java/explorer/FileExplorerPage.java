/*
 * Renders the offline cache directory as indented text for a debug page. The output starts with
 * the root's absolute path, then lists every file and folder below it depth first, with a trailing
 * slash on folders and each entry's formatted size.
 */
package explorer;

import com.torsavex.awesome.wvcache.WVCacheProxyImpl;
import com.torsavex.awesome.wvcache.tools.base.TextPage;
import com.torsavex.awesome.wvcache.utils.FileUtil;

import java.io.File;
import java.util.Arrays;

/**
 * The tree of the installed packages' directory, with sizes.
 */
public class FileExplorerPage extends TextPage {

    @Override
    protected String getTitle() {
        return "文件浏览";
    }

    private void list(File dir, String indent, StringBuilder sb) {
        File[] children = dir.listFiles();
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion
        // on that branch.
        if (children == null) {
            return;
        }
        // Sorting by path keeps sibling order stable between refreshes.
        Arrays.sort(children);
        for (File child : children) {
            sb.append(indent).append(child.getName()).append(child.isDirectory() ? "/" : "")
                    .append("  ").append(FileUtil.getFormatSize(child.getAbsolutePath())).append('\n');
            // Each level down adds two spaces of indent.
            list(child, indent + "  ", sb);
        }
    }

    @Override
    protected String buildContent() {
        File root = WVCacheProxyImpl.getInstance().getCacheDir();
        if (root == null) {
            return "离线缓存未初始化";
        }
        StringBuilder sb = new StringBuilder(root.getAbsolutePath()).append('\n');
        list(root, "  ", sb);
        return sb.toString();
    }
}
