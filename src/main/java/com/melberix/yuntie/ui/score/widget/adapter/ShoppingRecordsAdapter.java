/*
 * Shows a user's exchange records, one row each, with goods name, formatted creation time, order
 * score, quantity, picture and an apply-status badge. The status string selects the badge text,
 * colour and background, and decides whether the refusal-reason block is shown. The reason text
 * itself is filled from the record's remark for every non-null record. Whole-row clicks go through
 * the holder to an optional OnItemListener, and refreshDatas swaps the backing list and redraws
 * all rows.
 */
package com.melberix.yuntie.ui.score.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.ShoppingRecord;
import com.melberix.yuntie.utils.DateUtils;
import com.melberix.yuntie.utils.YTImageLoader;

import java.util.List;

public class ShoppingRecordsAdapter extends RecyclerView.Adapter<ShoppingRecordsAdapter.ViewHolder>{

    /**
     * Backing list, kept by reference; getItemCount calls size() on it, so it must be non-null.
     */
    private List<ShoppingRecord.DataBean> mData;
    private Context mContext;
    private OnItemListener mOnItemListener;

    public ShoppingRecordsAdapter(Context context, List<ShoppingRecord.DataBean> data) {
        mData = data;
        mContext = context;
    }


    /**
     * Rebinds every row through notifyDataSetChanged after replacing the list reference; no
     * diffing is done.
     */
    public void refreshDatas(List<ShoppingRecord.DataBean> datas) {
        mData = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_records_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ShoppingRecord.DataBean shoppingRecord = mData.get(position);
        // A null record leaves the recycled row's previous content in place.
        if (shoppingRecord != null){
            holder.tvGoodsName.setText(shoppingRecord.getGoods_name());
            // The raw create_time value is turned into display text by DateUtils before being
            // shown.
            String time = DateUtils.timesThree(shoppingRecord.getCreate_time());
            holder.tvShoppingTime.setText(time);
            holder.tvGoodsScore.setText(shoppingRecord.getOrder_score());
            // Quantity is prefixed with x, so a goods number of 3 displays as x3.
            holder.tvShoppingNum.setText("x"+shoppingRecord.getGoods_number());
            YTImageLoader.display(mContext,holder.ivGoodsImg,shoppingRecord.getGoods_picture());
            // Each case sets the refusal block's visibility and the badge's text, colour and
            // background together, because a recycled holder keeps the previous row's state.
            // Status 1 shows 申请中 in blue and status 2 shows 已完成 in grey. Status -1 shows 已拒绝 in
            // red and reveals the refusal block. Any other value changes none of these.
            switch (shoppingRecord.getApply_status()) {
                case "1":
                    holder.ll_goodrefuse.setVisibility(View.GONE);
                    holder.tvShoppingStatus.setText("申请中");
                    holder.tvShoppingStatus.setTextColor(mContext.getResources().getColor(R.color.blue_3e));
                    holder.tvShoppingStatus.setBackgroundResource(R.drawable.selector_bt_2du);
                    break;
                case "2":
                    holder.ll_goodrefuse.setVisibility(View.GONE);
                    holder.tvShoppingStatus.setText("已完成");
                    holder.tvShoppingStatus.setTextColor(mContext.getResources().getColor(R.color.gray_9c));
                    holder.tvShoppingStatus.setBackgroundResource(R.drawable.selector_bt_gray);
                    break;
                case "-1":
                    holder.ll_goodrefuse.setVisibility(View.VISIBLE);
                    holder.tvShoppingStatus.setText("已拒绝");
                    holder.tvShoppingStatus.setTextColor(mContext.getResources().getColor(R.color.red_dc2a12));
                    holder.tvShoppingStatus.setBackgroundResource(R.drawable.selector_bt_red);
                    break;
            }
            //拒绝理由
            holder.tvRefuse.setText(shoppingRecord.getRemark());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemListener(OnItemListener onItemListener){
        mOnItemListener = onItemListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivGoodsImg;
        TextView tvGoodsName;
        TextView tvGoodsScore;
        TextView tvShoppingTime;
        TextView tvShoppingNum;
        TextView tvShoppingStatus;//状态
        LinearLayout ll_goodrefuse;
        TextView tvRefuse;//拒绝理由

        public ViewHolder(View itemView) {
            super(itemView);
            ivGoodsImg = (ImageView) itemView.findViewById(R.id.iv_goods_img);
            tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvGoodsScore = (TextView) itemView.findViewById(R.id.tv_item_goods_score);
            tvShoppingTime = (TextView) itemView.findViewById(R.id.tv_item_shopping_time);
            tvShoppingNum = (TextView) itemView.findViewById(R.id.tv_item_goods_num);
            tvShoppingStatus = (TextView) itemView.findViewById(R.id.tv_item_shopstatus);
            ll_goodrefuse = (LinearLayout) itemView.findViewById(R.id.linear_item_goodrefuse);
            tvRefuse = (TextView) itemView.findViewById(R.id.tv_item_goods_refuse);
            // The whole row, not a single child view, is the click target for OnItemListener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemListener != null) {
                mOnItemListener.onItemClick(v, getPosition() - 1);
            }
        }
    }
}
