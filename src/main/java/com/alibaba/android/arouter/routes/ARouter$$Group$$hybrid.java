/*
 * ARouter$$Root$$app maps the group "hybrid" to this class, and loadInto then puts one activity
 * route into the atlas: "/hybrid/h5" to WebViewActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.cylavik.android.sellcar.ui.activity.WebViewActivity;

import java.util.Map;

/**
 * The route group that arouter-compiler generates from WebViewActivity's
 * {@code @Route(path = "/hybrid/h5")}.
 */
public class ARouter$$Group$$hybrid implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The map key and the path given to RouteMeta are the same string.
        atlas.put("/hybrid/h5", RouteMeta.build(RouteType.ACTIVITY, WebViewActivity.class, "/hybrid/h5", "hybrid", null, -1, -2147483648));
    }
}
