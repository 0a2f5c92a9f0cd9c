/*
 * Lists the banks for online-banking payment, one row per CashierGwData. Each row shows a
 * Glide-loaded icon, the bank name, an optional slogan and a jump arrow. setData replaces the
 * whole list, and a tapped row passes its data to the listener. getEBankPosition turns a bankCode
 * into the row index that is used for click tracking.
 */
package com.cylavik.paysdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylavik.im.paysdk.R;
import com.cylavik.paysdk.bean.CashierGwData;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

public class EBankPayAdapter extends RecyclerView.Adapter<EBankPayAdapter.ViewHolder> {
    private ArrayList<CashierGwData> mData;

    private Context mContext;

    private OnBankItemClickListener mListener;

    public EBankPayAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<>();
    }

    /**
     * 获取网银bankCode在list位置
     * @param bankCode 支付通道bankCode
     */
    public String getEBankPosition(String bankCode) {
        // Scans every entry and keeps the last match. For example, codes [A, B, A] looked up with
        // A give "2". A code that is not found gives "0", the same as the first row.
        int position = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).bankCode.equals(bankCode)) {
                position = i;
            }
        }
        return Integer.toString(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * do not change the shown rows until setData is called again.
     */
    public void setData(ArrayList<CashierGwData> list) {
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnBankItemClickListener(OnBankItemClickListener listener){
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CashierGwData data = mData.get(position);
        // Glide is bound to the context passed to the constructor, not to the row's view.
        Glide.with(mContext).load(data.iconUrl).into(holder.ivChannel);
        holder.tvChannel.setText(data.bankName);
        // The slogan line is hidden when the slogan is null or empty, so rows without one keep no
        // blank space.
        holder.tvSlogan.setVisibility(TextUtils.isEmpty(data.slogan) ? View.GONE : View.VISIBLE);
        holder.tvSlogan.setText(data.slogan);

        holder.ivBankJump.setImageResource(R.drawable.icon_jump);
        // mListener is read when the click happens, so a listener registered after binding still
        // receives the tap.
        holder.itemView.setOnClickListener((v) -> {
            if(null != mListener){
                mListener.onBankItemClick(data);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.ebank_channel_item, parent, false);
        return new ViewHolder(root);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivChannel;

        ImageView ivRecommend;

        ImageView ivBankJump;

        TextView tvChannel;

        TextView tvSlogan;

        public ViewHolder(View itemView) {
            super(itemView);
            ivChannel = itemView.findViewById(R.id.iv_channel);
            ivRecommend = itemView.findViewById(R.id.iv_recommend);
            ivBankJump = itemView.findViewById(R.id.iv_bank_jump);
            tvChannel = itemView.findViewById(R.id.tv_chanel);
            tvSlogan = itemView.findViewById(R.id.tv_channel_slogan);
        }
    }

    public interface OnBankItemClickListener {
        void onBankItemClick(CashierGwData data);
    }
}
