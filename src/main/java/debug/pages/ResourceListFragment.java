/*
 * Shows the resources of one offline package, filtered to those that were hit or to those that
 * never were. onCreate reads the mode and the package name from the arguments. onCreateView
 * inflates the list and creates the adapter. onViewCreated then selects resources by their hint
 * count from PackageManager.getH5Resources() and passes them to the adapter. The adapter has to be
 * created in onCreateView before onViewCreated calls setData on it.
 */
package debug.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRecyclerAdapter;
import adapter.BaseViewHolder;

import com.torsavex.awesome.wvcache.PackageManager;
import com.torsavex.awesome.wvcache.monitor.H5ResourceEntity;
import com.torsavex.awesome.wvcache.tools.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 当前[命中/未命中]列表fragment
 */
public class ResourceListFragment extends Fragment {
    private final List<H5ResourceEntity> entities = new ArrayList<>();
    private String packageName;
    private ResourceListAdapter adapter;
    /**
     * Defaults to hit mode when there are no arguments or the "IS_HINT" key is absent.
     */
    private boolean hintMode = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.hintMode = bundle.getBoolean("IS_HINT", true);
            this.packageName = bundle.getString("OFFLINE_PACKAGE_NAME");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wvcache_debug_fragment_resource_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.resourceListRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // The adapter field is assigned here, and onViewCreated depends on it.
        recyclerView.setAdapter(this.adapter = new ResourceListAdapter());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the package name is missing or empty, or the package has no resource map, the list is
        // left empty.
        if (TextUtils.isEmpty(this.packageName))
            return;
        HashMap<String, H5ResourceEntity> map = PackageManager
                .getH5Resources().get(this.packageName);
        if (map == null)
            return;
        // The list is cleared before it is filled, so a recreated view does not show the same
        // resources twice.
        this.entities.clear();
        for (H5ResourceEntity item : map.values()) {
            if (item == null)
                continue;
            // 命中模式只取命中过的资源，否则只取未命中过的资源
            if ((this.hintMode && item.hintCount.get() > 0)
                    || (!this.hintMode && item.hintCount.get() == 0)) {
                this.entities.add(item);
            }
        }
        this.adapter.setData(this.entities);
    }

    private static class ResourceListAdapter extends BaseRecyclerAdapter<BaseViewHolder<H5ResourceEntity>, H5ResourceEntity> {
        /**
         * The formatter uses the device's default locale and is created once per adapter, not once
         * per bind.
         */
        private final SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        @NonNull
        @Override
        public BaseViewHolder<H5ResourceEntity> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BaseViewHolder<>(parent, R.layout.wvcache_debug_item_package_detail);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            H5ResourceEntity entity = getItem(position);
            holder.setText(R.id.packageDetailItemKeyTv, String.format("[h5链接]: %s", entity.h5Url));
            holder.setText(R.id.packageDetailItemValueTv, String.format("[本地链接]: %s", entity.localPath));
            // Visibility is reset on every bind, so a recycled row does not keep the hit line of a
            // resource that was shown before.
            boolean hint = (entity.hintCount.get() != 0);
            holder.setVisible(R.id.packageDetailItemHintTv, hint);
            if (hint)
                holder.setText(R.id.packageDetailItemHintTv, String.format("[命中次数]: %s, [最近命中]：%s", entity.hintCount, this.dateFormat.format(new Date(entity.lastHintTimestamp))));
        }
    }
}
