package route;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's ARouter routes. ARouter is set up on first use, and the route table that
 * arouter-compiler generates is registered by its class name, as ARouter's register plugin does.
 */
public final class RouteNavigator {

    private static final String ROUTE_ROOT = "com.alibaba.android.arouter.routes.ARouter$$Root$$app";

    private static boolean initialized;

    private RouteNavigator() {
    }

    public static void navigate(Context context, String path, Bundle args) {
        init(context);
        // The app declares no route interceptors, so navigation skips ARouter's interceptor
        // service (green channel), which only its own generated tables would register.
        ARouter.getInstance().build(path).with(args).greenChannel().navigation(context);
    }

    private static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        ARouter.init((Application) context.getApplicationContext());
        try {
            Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
            ((IRouteRoot) Class.forName(ROUTE_ROOT).getDeclaredConstructor().newInstance()).loadInto(groups);
            for (Class<? extends IRouteGroup> group : groups.values()) {
                ARouter.getInstance().addRouteGroup(group.getDeclaredConstructor().newInstance());
            }
        } catch (ReflectiveOperationException e) {
            // No generated route table: only routes ARouter found itself can be opened.
        }
        initialized = true;
    }
}
