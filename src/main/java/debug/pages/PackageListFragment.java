/*
 * Lists every offline package that PackageManager reports, with its status, version, zip and
 * folder sizes, and counts of html, js and other files. onViewCreated calls initView, which wires
 * the title bar and the RecyclerView and then calls loadPackages. loadPackages turns each version
 * entry into a PackageDebugEntity and passes the list to the adapter. Tapping a row opens
 * PackageDetailFragment for that package, but only when its status is 1; any other status shows a
 * toast instead.
 */
package debug.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRecyclerAdapter;
import adapter.BaseViewHolder;

import com.torsavex.awesome.wvcache.PackageManager;
import com.torsavex.awesome.wvcache.WVCacheProxyImpl;
import com.torsavex.awesome.wvcache.monitor.H5ResourceEntity;
import com.torsavex.awesome.wvcache.remote.model.Package;
import com.torsavex.awesome.wvcache.remote.model.PackageAndVersionEntity;
import com.torsavex.awesome.wvcache.tools.R;
import com.torsavex.awesome.wvcache.tools.TitleBar;
import com.torsavex.awesome.wvcache.tools.base.BaseFragment;
import com.torsavex.awesome.wvcache.tools.resouce.hint.PackageDebugEntity;
import com.torsavex.awesome.wvcache.utils.FileUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前[所有离线包]列表fragment
 */
public class PackageListFragment extends BaseFragment {
    /**
     * This is the same list instance that is passed to adapter.setData each time loadPackages
     * runs.
     */
    private final List<PackageDebugEntity> packages = new ArrayList<>();
    private PackageListAdapter adapter;

    private void initView() {
        TitleBar titleBar = (TitleBar) findView(R.id.packageListHeaderLayout);
        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onBackClick() {
                finish();
            }
        });
        // The adapter must exist before loadPackages runs, because loadPackages ends by calling
        // setData on it.
        this.adapter = new PackageListAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.packageListRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(this.adapter);
        loadPackages();
    }

    /**
     * Rebuilds the list from PackageManager on each call. Clearing first keeps rows from being
     * duplicated. Null version entries are skipped and produce no row.
     */
    private void loadPackages() {
        this.packages.clear();
        // The size and each element are read from PackageManager again on every pass rather than
        // from a local copy.
        for (int index = 0; index < PackageManager.getPackageVersions().size(); index++) {
            PackageAndVersionEntity.PackageAndVersion item = PackageManager
                    .getPackageVersions().get(index);
            if (item == null) continue;
            PackageDebugEntity entity = new PackageDebugEntity();
            // 包名称
            entity.packageName = item.packageName;
            // 版本
            entity.version = item.version;
            // 状态
            entity.status = item.status;
            // The numeric status is turned into display text here, so binding a row only prints
            // statusContent.
            entity.statusContent = Package.getStatusContent(entity.status);
            // 下载时间
            entity.downloadTimestamp = System.currentTimeMillis();
            // 压缩包及文件夹的大小
            entity.zipSize = FileUtil.getFormatSize(String.format("%s/%s.zip", WVCacheProxyImpl.getInstance().getCacheDir(), item.packageName));
            entity.dirSize = FileUtil.getFormatSize(String.format("%s/%s", WVCacheProxyImpl.getInstance().getCacheDir(), item.packageName));
            // html、js及其他文件数量
            HashMap<String, H5ResourceEntity> map = PackageManager
                    .getH5Resources().get(item.packageName);
            // When the package has no resource map, the three count fields are left unassigned and
            // keep whatever PackageDebugEntity starts them with.
            if (map != null) {
                int htmlFileCount = 0;
                int jsFileCount = 0;
                int otherFileCount = 0;
                for (Map.Entry<String, H5ResourceEntity> item1 : map.entrySet()) {
                    if (item1 == null || item1.getValue() == null)
                        continue;
                    // Resources with no local path are left out of all three counts.
                    if (TextUtils.isEmpty(item1.getValue().localPath))
                        continue;
                    String localPath = item1.getValue().localPath;
                    // Files are sorted by a case-sensitive suffix. For example, "x/app.js" counts
                    // as js, "x/index.html" as html, and "x/logo.png" or "x/INDEX.HTML" as other.
                    if (localPath.endsWith(".js"))
                        jsFileCount++;
                    else if (localPath.endsWith(".html"))
                        htmlFileCount++;
                    else
                        otherFileCount++;
                }
                entity.htmlFileCount = htmlFileCount;
                entity.jsFileCount = jsFileCount;
                entity.otherFileCount = otherFileCount;
            }
            this.packages.add(entity);
        }
        // The adapter receives the whole rebuilt list at once after every entry has been
        // processed.
        this.adapter.setData(this.packages);
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wvcache_debug_fragment_package_list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private static class PackageListAdapter extends BaseRecyclerAdapter<BaseViewHolder<PackageDebugEntity>, PackageDebugEntity> {
        /**
         * A weak reference does not keep the fragment alive. For that reason onItemClicked checks
         * that it is still present before opening the detail page.
         */
        private final WeakReference<BaseFragment> activityRef;

        public PackageListAdapter(BaseFragment pageFragment) {
            this.activityRef = new WeakReference<>(pageFragment);
        }

        @NonNull
        @Override
        public BaseViewHolder<PackageDebugEntity> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final BaseViewHolder<PackageDebugEntity> holder = new BaseViewHolder<>(parent, R.layout.wvcache_debug_item_package_list);
            // The click listener is attached once per holder. The clicked entity is looked up from
            // the holder's current adapter position at click time, so it follows the row when the
            // holder is recycled.
            holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
            return holder;
        }

        /**
         * 点击具体item；
         *
         * @param holder 被点击item的ViewHolder
         * @param view   具体View对象
         */
        private void onItemClicked(BaseViewHolder<PackageDebugEntity> holder, View view) {
            PackageDebugEntity entity = getItem(holder.getAdapterPosition());
            // Status 1 is the only status that opens the detail page. The same test in
            // onBindViewHolder decides whether a row shows its version, size and file counts.
            if (entity.status == 1) {
                // 打开该离线包的详情页
                if (this.activityRef.get() != null) {
                    Bundle bundle = new Bundle();
                    // This key must match the key that PackageDetailFragment reads in initTabs.
                    bundle.putString("OFFLINE_PACKAGE_NAME", entity.packageName);
                    this.activityRef.get().startFragment(PackageDetailFragment.class, bundle);
                }
            } else {
                Toast.makeText(view.getContext(), "当前包未[启用]；", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            PackageDebugEntity item = getItem(holder.getAdapterPosition());
            holder.setText(R.id.itemPackageListTitleTv, String.format("[离线包名称]: %s", item.packageName));
            holder.setText(R.id.itemPackageListStatusTv, String.format("[离线包状态]: %s", item.statusContent));
            // Visibility is set on every bind, in both directions, so a recycled row from an
            // enabled package does not keep showing stale details for a disabled one.
            boolean hasPackage = (item.status == 1);
            holder.setVisible(R.id.itemPackageListVersionTv, hasPackage);
            holder.setVisible(R.id.itemPackageListFileSizeTv, hasPackage);
            holder.setVisible(R.id.itemPackageListFileCountTv, hasPackage);
            if (hasPackage) {
                holder.setText(R.id.itemPackageListVersionTv, String.format("[离线包版本]: %s", item.version));
                holder.setText(R.id.itemPackageListFileSizeTv, String.format("[文件大小]: 压缩包: %s, 文件夹: %s", item.zipSize, item.dirSize));
                holder.setText(R.id.itemPackageListFileCountTv, String.format("[文件概述]: %s个html文件，%s个js文件, %s个其他文件",
                        item.htmlFileCount, item.jsFileCount, item.otherFileCount));
            }
        }
    }
}
