/*
 * Holds one Retrofit service for the pay server and exposes each endpoint as an RxJava Observable.
 * Each public method builds its Retrofit Call and hands it to call, which executes a copy
 * synchronously and emits the response body. Bodies are converted with FastJson, and
 * getOnlineBaseUrl and getTestBaseUrl supply the two hosts to RetrofitBaseService.
 */
package com.cylavik.paysdk.controller;

import com.cylavik.im.paysdk.paybase.network.BaseRespData;
import com.cylavik.im.paysdk.paybase.network.RemoteResponse;
import com.cylavik.paysdk.bean.AcceptRequest;
import com.cylavik.paysdk.bean.BankCardResponse;
import com.cylavik.paysdk.bean.ChannelOrderData;
import com.cylavik.paysdk.bean.ChannelOrderReqData;
import com.cylavik.paysdk.bean.EBankOrderReqData;
import com.cylavik.paysdk.bean.PayInfoData;
import com.cylavik.paysdk.bean.PayModelReqData;
import com.cylavik.paysdk.bean.PayResult4BankCon;
import com.torsavex.awesome.network.RetrofitBaseService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.fastjson.FastJsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The pay server's client: the cashier's order and pay modes, channel orders, order status, bank
 * cards and offline transfers. Each call runs when subscribed; an HTTP error or an empty body
 * comes out as an error.
 */
public class PayRequest extends RetrofitBaseService {

    /**
     * Paths are relative to the base URL; getChannelOrder takes Object so both request types share
     * one endpoint.
     */
    interface Api {
        @POST("pay/cashier/payMode")
        Call<RemoteResponse<BaseRespData<PayInfoData>>> getPayMode(@Body PayModelReqData reqData);

        @POST("pay/channel/order")
        Call<RemoteResponse<BaseRespData<ChannelOrderData>>> getChannelOrder(@Body Object reqData);

        @POST("pay/channel/prePay")
        Call<RemoteResponse<BaseRespData<ChannelOrderData>>> getAppPrePay(@Body ChannelOrderReqData reqData);

        @GET("pay/order/query")
        Call<RemoteResponse<BaseRespData<Object>>> queryOrder(@Query("requestSn") String requestSn,
                                                              @Query("productType") String productType);

        @GET("pay/bankCard/list")
        Call<RemoteResponse<BankCardResponse>> queryBankCardList(@Query("requestSn") String requestSn);

        @POST("pay/offline/accept")
        Call<RemoteResponse<BaseRespData<PayResult4BankCon>>> payResult4BankCon(@Body AcceptRequest reqData);
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches Holder, and class
     * initialization makes that thread-safe.
     */
    private static class Holder {
        private static final PayRequest INSTANCE = new PayRequest();
    }

    public static PayRequest getInstance() {
        return Holder.INSTANCE;
    }

    private final Api api;

    private PayRequest() {
        api = createService(Api.class);
    }

    private static <T> Observable<T> call(Call<T> call) {
        return Observable.fromCallable(() -> {
            // clone gives each subscription its own Call, since a Retrofit Call can run only once;
            // execute blocks, so subscribers choose the thread with subscribeOn.
            Response<T> response = call.clone().execute();
            // A 2xx with no body counts as a failure too, and the message carries the status, for
            // example "HTTP 500", or "HTTP 204" for an empty success.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            // A failure code inside RemoteResponse still arrives as a normal item; callers check
            // code themselves.
            return response.body();
        });
    }

    public Observable<RemoteResponse<BaseRespData<PayInfoData>>> getPayMode(PayModelReqData reqData) {
        return call(api.getPayMode(reqData));
    }

    public Observable<RemoteResponse<BaseRespData<ChannelOrderData>>> getChannelOrder(ChannelOrderReqData reqData) {
        return call(api.getChannelOrder(reqData));
    }

    /**
     * Same endpoint as the ChannelOrderReqData overload; the body's type decides the JSON sent.
     */
    public Observable<RemoteResponse<BaseRespData<ChannelOrderData>>> getChannelOrder(EBankOrderReqData reqData) {
        return call(api.getChannelOrder(reqData));
    }

    public Observable<RemoteResponse<BaseRespData<ChannelOrderData>>> getAppPrePay(ChannelOrderReqData reqData) {
        return call(api.getAppPrePay(reqData));
    }

    public Observable<RemoteResponse<BaseRespData<Object>>> queryOrder(String requestSn, String productType) {
        return call(api.queryOrder(requestSn, productType));
    }

    public Observable<RemoteResponse<BankCardResponse>> queryBankCardList(String requestSn) {
        return call(api.queryBankCardList(requestSn));
    }

    public Observable<RemoteResponse<BaseRespData<PayResult4BankCon>>> payResult4BankCon(AcceptRequest reqData) {
        return call(api.payResult4BankCon(reqData));
    }

    @Override
    protected List<Converter.Factory> getConverterFactory() {
        List<Converter.Factory> factories = new ArrayList<>();
        // FastJson is the only converter, so it handles both request bodies and responses.
        factories.add(FastJsonConverterFactory.create());
        return factories;
    }

    @Override
    protected String getOnlineBaseUrl() {
        // Host for the live server; Api's relative paths are appended to it, which is why it ends
        // with a slash.
        return "https://cashier.example/";
    }

    @Override
    protected String getTestBaseUrl() {
        return "https://test-cashier.example/";
    }
}
