/*
 * A bottom-sheet dialog that lists the banks for online-banking payment, taken from its arguments.
 * onCreateView builds the adapter first, then fills it, then wires the clicks, and that order
 * matters because the last two steps use the adapter. Tapping a bank sends tracking, requests a
 * channel order off the main thread and, on success, starts EBankResultActivity for a result from
 * the host activity, then closes. After the first layout the sheet's height is capped at 60% of
 * the screen.
 */
package com.cylavik.paysdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cylavik.im.paysdk.R;
import com.cylavik.im.paysdk.paybase.network.BaseRespData;
import com.cylavik.paysdk.PayManagerInner;
import com.cylavik.paysdk.bean.CashierGwData;
import com.cylavik.paysdk.bean.CashierGwDataParcelable;
import com.cylavik.paysdk.bean.ChannelOrderData;
import com.cylavik.paysdk.bean.EBankOrderReqData;
import com.cylavik.paysdk.controller.PayRequest;
import com.cylavik.paysdk.track.BaseClickTrack;
import com.cylavik.paysdk.track.BaseShowTrack;
import com.cylavik.paysdk.track.BaseStatisticTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import content.compat.ColorUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class EBankPayFragment extends DialogFragment {
    private static final String TAG = EBankPayFragment.class.getSimpleName();

    /**
     * The host activity, not this fragment, starts the result screen with this code, so the host's
     * onActivityResult receives it.
     */
    private static final int REQUEST_CODE_ONLINE_BANK = 18;

    private static final String PAYMENT_TYPE = "212";

    private static final String SPBILL_CREATE_IP = "127.0.0.1";

    /**
     * Holds the most recent tracking identifier. Showing the sheet, closing it and tapping a bank
     * each overwrite it.
     */
    private String lastMTI = "";

    /**
     * Comes from the "requestSn" argument. It tags every tracking event and the order request, and
     * it is passed on to the result screen.
     */
    private String requestBankSn = "";

    private int maxHeight;

    private FragmentActivity fragmentActivity;

    private EBankPayAdapter mEBankAdapter;

    private RecyclerView recyclerView;

    private View view;

    /**
     * 填充数据
     */
    private void initEBankData(){
        // Rebuilds plain CashierGwData objects from the "EBankList" parcelables. Null items are
        // skipped, and when the list is missing the adapter stays empty.
        Bundle bundle = getArguments();
        requestBankSn = bundle.getString("requestSn");
        ArrayList<CashierGwData> cashierGwDataList = new ArrayList<>();
        ArrayList<CashierGwDataParcelable> parcelables = bundle.getParcelableArrayList("EBankList");
        if (parcelables == null) {
            return;
        }
        for(int i = 0; i < parcelables.size(); i++){
            CashierGwDataParcelable parcelable = parcelables.get(i);
            if(null != parcelable){
                CashierGwData cashierGwData = new CashierGwData();
                cashierGwData.order = parcelable.orderPar;
                cashierGwData.bankCode = parcelable.bankCodePar;
                cashierGwData.bankName = parcelable.bankNamePar;
                cashierGwData.iconUrl = parcelable.iconUrlPar;
                cashierGwData.slogan = parcelable.sloganPar;
                cashierGwData.terminalType = parcelable.terminalTypePar;
                cashierGwDataList.add(cashierGwData);
            }
        }
        mEBankAdapter.setData(cashierGwDataList);
    }

    @SuppressLint("CheckResult")
    private void initEBankListener(){
        ImageView ivBackCross = view.findViewById(R.id.iv_back_cross);
        ivBackCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first does not stop the tracking below, because it uses the activity
                // saved in onAttach rather than anything tied to the view.
                dismiss();
                BaseClickTrack baseClickTrack = new BaseClickTrack(fragmentActivity);
                lastMTI = BaseStatisticTrack.generateMTI("pop",
                        "close", "null");
                baseClickTrack.setCommonTrack(requestBankSn, lastMTI);
                baseClickTrack.asyncCommit();
            }
        });

        mEBankAdapter.setOnBankItemClickListener(new EBankPayAdapter.OnBankItemClickListener() {
            @Override
            public void onBankItemClick(CashierGwData data) {
                // The tapped bank's name is sent as extra tracking data, in the form {"bank":
                // name}.
                Map<String,Object> map = new HashMap();
                map.put("bank", data.bankName);
                JSONObject extraJson = new JSONObject(map);
                BaseClickTrack baseClickTrack = new BaseClickTrack(fragmentActivity);
                // The last part of the identifier is the tapped row's index, found from its
                // bankCode.
                lastMTI = BaseStatisticTrack.generateMTI("pop",
                        "bank",
                        mEBankAdapter.getEBankPosition(data.bankCode));
                baseClickTrack.setCommonTrack(requestBankSn, lastMTI, extraJson);
                baseClickTrack.asyncCommit();
                BaseStatisticTrack.updatePMTI(lastMTI);
                EBankOrderReqData ebankOrderReq = new EBankOrderReqData();
                ebankOrderReq.requestSn = requestBankSn;
                ebankOrderReq.deviceInfo = PayManagerInner.getInstance().getDeviceId();
                ebankOrderReq.paymentType = PAYMENT_TYPE;
                ebankOrderReq.spbillCreateIp = SPBILL_CREATE_IP;
                ebankOrderReq.bankCode = data.bankCode;
                // The request runs on an io thread, and the result comes back on the main thread,
                // so the callback can start an activity and dismiss the dialog.
                PayRequest.getInstance().getChannelOrder(ebankOrderReq)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(channelOrderDataRemoteResponse -> {
                            // Both the outer and inner codes must be 0 and data present. Otherwise
                            // nothing happens: no message is shown and the sheet stays open. Only
                            // thrown errors show the toast. An answer that comes after the sheet
                            // was closed is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            if (channelOrderDataRemoteResponse.code == 0) {
                                BaseRespData<ChannelOrderData> response = channelOrderDataRemoteResponse.data;
                                if(null != response && response.code == 0 && response.data != null){
                                    Intent intent = new Intent(getActivity(), EBankResultActivity.class);
                                    intent.putExtra("appData", response.data.appData);
                                    intent.putExtra("requestBankSn", requestBankSn);
                                    // The next screen receives the appData from the order response
                                    // together with requestBankSn. The dialog is closed only after
                                    // that launch.
                                    getActivity().startActivityForResult(intent,REQUEST_CODE_ONLINE_BANK);
                                    dismiss();
                                }
                            }
                        }, throwable -> {
                            // The full stack trace is logged. The toast is shown only while the
                            // fragment is attached, because showThrowableMessage needs its context
                            // and resources.
                            Log.e(TAG, Log.getStackTraceString(throwable));
                            if (isAdded()) {
                                showThrowableMessage("网银支付跳转异常");
                            }
                        });
            }
        });
    }

    private void initRecyclerView(){
        mEBankAdapter = new EBankPayAdapter(getContext());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_bank_list);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mEBankAdapter);
    }

    /**
     * Returns the height in pixels of the default display, read from WindowManager metrics.
     */
    public int getScreenHeight(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity is saved for the tracking constructors, which may run after the dialog has
        // been dismissed.
        fragmentActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ebank_pay, container, false);

        // The adapter must exist before initEBankData fills it and before initEBankListener sets
        // its click listener.
        initRecyclerView();

        initEBankData();

        initEBankListener();

        // The sheet may take at most 60% of the screen height. For example, a 2400px screen gives
        // a 1440px cap.
        maxHeight = (int)(getScreenHeight(getContext()) * 0.6f);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once so it runs only once, since the setLayoutParams
                // and requestLayout calls below start a new layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (view.getMeasuredHeight() > 0) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The measured height is used unless it goes over the cap. For example, 1800px
                    // is cut to 1440px, while 900px is kept. The width always matches the parent.
                    layoutParams.height = view.getMeasuredHeight() > maxHeight
                            ? maxHeight : view.getMeasuredHeight();
                    view.setLayoutParams(layoutParams);
                    view.requestLayout();
                }
            }
        });

        //trace show网银选择弹窗
        BaseShowTrack baseShowTrack = new BaseShowTrack(fragmentActivity);
        // requestBankSn has already been read by initEBankData, so this show event carries it.
        lastMTI = BaseStatisticTrack.generateMTI("pop",
                "bank_list", "null");
        baseShowTrack.setCommonTrack(requestBankSn, lastMTI);
        baseShowTrack.asyncCommit();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. A tap outside the dialog cancels it, and the window sits at the
        // bottom with a transparent background, a custom animation and full width.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setWindowAnimations(R.style.myWindowAnimation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Builds a custom long toast that puts a warning icon and white text side by side. It needs
     * getContext and getResources, so it is only called while the fragment is attached.
     */
    public void showThrowableMessage(String message){
        Context mContext = getContext();
        ImageView warnImageView = new ImageView(mContext);
        warnImageView.setImageResource(R.drawable.toast_alert_icon);
        TextView textView = new TextView(mContext);
        textView.setTextColor(getResources().getColor(R.color.colorWhite));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(R.dimen.dimen_12dp);
        layoutParams.leftMargin = margin;
        textView.setLayoutParams(layoutParams);
        textView.setText(message);
        LinearLayout layout = new LinearLayout(mContext);
        Toast toast = new Toast(mContext);
        toast.setDuration(Toast.LENGTH_LONG);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackground(ColorUtil.getDrawable(mContext, R.drawable.custom_toast_bg));
        layout.addView(warnImageView);
        layout.addView(textView);
        toast.setView(layout);
        toast.show();
    }
}
