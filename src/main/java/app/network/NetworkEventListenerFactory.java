/*
 * Creates one OkHttp event listener per call, each tagged with the factory's source string. For
 * the React Native source, GET requests whose registrable domain is the static-asset domain get no
 * listener. Every other call gets a NetworkEventTracker.
 */
package app.network;

import android.text.TextUtils;

import java.util.Locale;

import com.google.common.net.InternetDomainName;
import okhttp3.Call;
import okhttp3.EventListener;

public class NetworkEventListenerFactory implements EventListener.Factory {

    private static final String SOURCE_RN = "source-react-native";
    private String source;

    /**
     * Uses the empty source, the same tag that non-RN clients pass explicitly.
     */
    public NetworkEventListenerFactory() {
        this("");
    }

    public NetworkEventListenerFactory(String source) {
        this.source = source;
    }

    @Override
    public EventListener create(Call call) {
        //RN 请求中指向静态资源域名的 GET 请求不做监听
        if(SOURCE_RN.equals(source)){
            boolean notIntercept=false;
            try{
                // The method name is lowercased so that "GET" and "get" both match.
                if(call.request().method().toLowerCase(Locale.ROOT).equals("get")){
                    String req_host=call.request().url().host();
                    // topPrivateDomain throws for hosts where Guava finds no registrable domain;
                    // the empty catch then leaves notIntercept false, so such calls are still
                    // tracked.
                    if(!TextUtils.isEmpty(req_host)&&"cdn-assets.example".equals(InternetDomainName.from(req_host).topPrivateDomain().toString())){
                        notIntercept=true;
                    }
                }
            }catch (Exception e){}

            if(notIntercept){
                return EventListener.NONE;
            }else {
                return new NetworkEventTracker(this.source);
            }
        }

        return new NetworkEventTracker(this.source);
    }
}
