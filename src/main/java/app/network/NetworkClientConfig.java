/*
 * Adds a response-code interceptor, a network event listener factory tagged as non-React-Native,
 * and a DNS resolver chosen by environment to a caller's OkHttp builder.
 */
package app.network;

import com.torsavex.awesome.network.EnvironmentConfig;
import com.syvetec.android.monitor.dns.CustomHTTPDNS;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

public class NetworkClientConfig {

    /**
     * Mutates the builder in place, so it must run before build() for the client to get these
     * settings.
     */
    public static void configure(OkHttpClient.Builder builder) {
        //添加错误码拦截器
        builder.addInterceptor(new ResponseCodeInterceptor());
        //添加网络监控事件监听器，空字符串表示非 RN 请求
        builder.eventListenerFactory(new NetworkEventListenerFactory(""));

        //线上环境使用自定义 HTTPDNS，其他环境使用系统 DNS
        if (EnvironmentConfig.Environment.ONLINE == EnvironmentConfig.currentEnvironment) {
            builder.dns(new CustomHTTPDNS());
        } else {
            builder.dns(Dns.SYSTEM);
        }
    }
}
