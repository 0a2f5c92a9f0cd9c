/*
 * Shows pay channels, saved bank cards and an add-card row in a RecyclerView. setData supplies a
 * short list and a full list. While the two differ in size, the short list is shown with one extra
 * "more" row at the end, and tapping that row swaps in the full list. setData must run before that
 * row can be tapped, because expand copies from the stored full list. Taps on any other row pass
 * that row's PayModeData to the registered listener.
 */
package com.cylavik.paysdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutParams;

import com.cylavik.im.paysdk.R;
import com.cylavik.paysdk.bean.BankCardAddData;
import com.cylavik.paysdk.bean.BankCardResponse;
import com.cylavik.paysdk.bean.PayModeData;
import com.cylavik.paysdk.util.ChannelUtil;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

public class BaseChannelAdapter extends RecyclerView.Adapter<BaseChannelAdapter.ViewHolder> {
    public static final int TYPE_ITEM = 0;

    public static final int TYPE_MORE = 1;

    public static final int TYPE_BANK_CARD = 2;

    /**
     * 增加银行卡的类型
     */
    public static final int TYPE_BANK_CARD_ADD = 3;

    private final List<PayModeData> mData = new ArrayList<>();

    private boolean mExpand;

    private OnItemClickListener mListener;

    private List<PayModeData> expandList;

    /**
     * The row type is chosen from the entry alone. The add-card check runs first, so an entry that
     * has both bankCardAddData and bankCard is shown as an add-card row.
     */
    private int getItemViewTypeWithoutTypeMore(int position) {
        PayModeData data = mData.get(position);
        if (data.bankCardAddData != null) {
            return TYPE_BANK_CARD_ADD;
        }
        if (data.bankCard != null) {
            return TYPE_BANK_CARD;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // While collapsed, one extra slot holds the "more" row. For example, 3 entries give 4
        // rows, and row 3 is TYPE_MORE.
        return mData.size() + (mExpand ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (mExpand) {
            return getItemViewTypeWithoutTypeMore(position);
        }
        // Only the last row of a collapsed list is the "more" row. Every other position maps
        // straight to an mData index.
        return position == getItemCount() - 1 ? TYPE_MORE : getItemViewTypeWithoutTypeMore(position);
    }

    /**
     * 通过position获取支付通道名称
     */
    public String getPayModeByPos(int position) {
        // Only plain channel rows return their payType. Bank-card rows, add-card rows, the "more"
        // row and out-of-range positions all return "".
        if (position >= 0 && position < getItemCount() && getItemViewType(position) == TYPE_ITEM) {
            return mData.get(position) != null ? mData.get(position).payType : "";
        }
        return "";
    }

    public void setData(List<PayModeData> expandData, List<PayModeData> collapsedList) {
        expandList = expandData;
        // When both lists have the same size there is nothing more to show. The adapter starts
        // expanded with no "more" row, for example 4 and 4 entries give 4 rows. mData is still
        // filled from collapsedList.
        mExpand = expandData.size() == collapsedList.size();
        mData.clear();
        mData.addAll(collapsedList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the shown rows with the full list from the last setData call and drops the "more"
     * row. Nothing here switches back to collapsed.
     */
    private void expand() {
        mExpand = true;
        mData.clear();
        mData.addAll(expandList);
        notifyDataSetChanged();
    }

    /**
     * Rounds to the nearest pixel. For example, 12dp at density 2.75 gives 33.0 + 0.5 = 33.5,
     * which is cast to 33.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM: {
                // Holders are recycled across types, and a bank-card row may have left a 12dp top
                // margin, so it is reset to 0. RecyclerView.LayoutParams extends
                // MarginLayoutParams, so the cast holds once the instanceof check passes.
                if (holder.payChannelRL.getLayoutParams() instanceof LayoutParams) {
                    MarginLayoutParams params = (MarginLayoutParams) holder.payChannelRL.getLayoutParams();
                    params.topMargin = 0;
                }

                PayModeData data = mData.get(position);

                // ChannelUtil maps the payType string to a local drawable for the channel icon.
                holder.ivChannel.setImageResource(ChannelUtil.getInstance().getIconRes(data.payType));
                holder.tvChannel.setText(data.payDesc);
                holder.ivRecommend.setVisibility(data.recommend == 1 ? View.VISIBLE : View.GONE);
                holder.ivChannelSelect.setImageResource(data.isSelect ? R.drawable.icon_s : R.drawable.icon_n);
                holder.tvSlogan.setVisibility(TextUtils.isEmpty(data.slogan) ? View.GONE : View.VISIBLE);
                holder.tvSlogan.setText(data.slogan);
                // mListener is read when the click happens, so a listener set after binding still
                // receives the tap.
                holder.itemView.setOnClickListener((v) -> {
                    if (mListener != null) {
                        mListener.onItemClick(data);
                    }
                });
            }
            break;
            case TYPE_BANK_CARD: {
                PayModeData data = mData.get(position);
                BankCardResponse.BankCard bankCard = data.bankCard;
                if (holder.payChannelRL.getLayoutParams() instanceof LayoutParams) {
                    MarginLayoutParams params = (MarginLayoutParams) holder.payChannelRL.getLayoutParams();
                    // Only the card with localOrder 0 gets a 12dp gap above it, which sets the
                    // card group apart. Every other card gets 0.
                    params.topMargin = dp2px(holder.itemView.getContext(), bankCard.localOrder == 0 ? 12 : 0);
                }
                // Glide loads the card's iconUrl. When that URL is null or empty, it loads the
                // bundled union_pay drawable instead.
                Glide.with(holder.itemView.getContext()).load(TextUtils.isEmpty(bankCard.iconUrl) ? R.drawable.union_pay : bankCard.iconUrl).into(holder.ivChannel);
                holder.tvChannel.setText(bankCard.getBankDesc());
                holder.ivRecommend.setVisibility(View.GONE);
                holder.ivChannelSelect.setImageResource(data.isSelect ? R.drawable.icon_s : R.drawable.icon_n);
                holder.tvSlogan.setVisibility(View.GONE);
                holder.itemView.setOnClickListener((v) -> {
                    if (mListener != null) {
                        mListener.onItemClick(data);
                    }
                });
            }
            break;
            case TYPE_MORE: {
                // The "more" row binds nothing but this click, which expands the list in place.
                holder.itemView.setOnClickListener((v) -> expand());
            }
            break;
            // Add-card rows show the bank icon; the select view shows the add icon.
            case TYPE_BANK_CARD_ADD: {
                if (holder.payChannelRL.getLayoutParams() instanceof LayoutParams) {
                    MarginLayoutParams params = (MarginLayoutParams) holder.payChannelRL.getLayoutParams();
                    params.topMargin = 0;
                }

                PayModeData data = mData.get(position);

                BankCardAddData bankCardAddData = data.bankCardAddData;
                holder.ivChannel.setImageResource(R.drawable.union_pay);
                holder.tvChannel.setText(bankCardAddData.title);
                holder.ivRecommend.setVisibility(View.GONE);
                holder.ivChannelSelect.setImageResource(R.drawable.icon_bank_add);
                holder.tvSlogan.setVisibility(View.GONE);
                holder.itemView.setOnClickListener((v) -> {
                    if (mListener != null) {
                        mListener.onItemClick(data);
                    }
                });
                break;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root;
        // Channel, bank-card and add-card rows share one layout. TYPE_MORE, and any other view
        // type, gets the "more" layout.
        switch (viewType) {
            case TYPE_ITEM:
            case TYPE_BANK_CARD:
            case TYPE_BANK_CARD_ADD:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_chanel_item, parent, false);
                break;
            default:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_more_item, parent, false);
        }
        return new ViewHolder(root);
    }

    public interface OnItemClickListener {
        void onItemClick(PayModeData data);
    }

    /**
     * Caches the views of a channel row once per holder. The "more" row's binding touches only
     * itemView, so it does not use any of these fields.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivChannel;

        ImageView ivRecommend;

        ImageView ivChannelSelect;

        TextView tvChannel;

        TextView tvSlogan;

        RelativeLayout payChannelRL;

        public ViewHolder(View itemView) {
            super(itemView);
            ivChannel = itemView.findViewById(R.id.iv_channel);
            ivRecommend = itemView.findViewById(R.id.iv_recommend);
            ivChannelSelect = itemView.findViewById(R.id.iv_channel_select);
            tvChannel = itemView.findViewById(R.id.tv_chanel);
            tvSlogan = itemView.findViewById(R.id.tv_chanel_slogan);
            payChannelRL = itemView.findViewById(R.id.pay_channel_rl);
        }
    }

}
