/*
 * Binds a list of goods beans to rows showing name, score, exchange description and a loaded
 * picture. Two separate callbacks are wired. A whole-row click reports the bind position to an
 * onItemClickListener, while the exchange button inside each row reports to an OnItemListener.
 * Both listeners are set after construction. refreshDatas swaps the data list and redraws every
 * row.
 */
package com.melberix.yuntie.ui.score.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.Goods;
import com.melberix.yuntie.utils.YTImageLoader;
import com.melberix.yuntie.view.StrokeImgView;

import java.util.List;

public class ScoreMallListAdapter extends RecyclerView.Adapter<ScoreMallListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount calls size() on it, so it must not be null.
     */
    private List<Goods.DataBean.ListBean> mGoodsData;
    private Context mContext;
    private OnItemListener mOnItemListener;
    private onItemClickListener listener;

    public ScoreMallListAdapter(Context context, List<Goods.DataBean.ListBean> goodsData) {
        mGoodsData = goodsData;
        mContext = context;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row is rebound
     * rather than animated as individual changes.
     */
    public void refreshDatas(List<Goods.DataBean.ListBean> datas) {
        mGoodsData = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score_mall_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null entry skips all binding below, so the row keeps the views set by its previous
        // use.
        final Goods.DataBean.ListBean goods = mGoodsData.get(position);
        // 设置数据
        if (goods != null) {
            holder.tvGoodsName.setText(goods.getName());
            holder.tvGoodsScore.setText(goods.getScore());
            holder.tvGoodsDesp.setText(goods.getExchange_intro());
            YTImageLoader.display(mContext, holder.ivGoodsImg, goods.getPicture());
            // 设置条目点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mGoodsData.size();
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        mOnItemListener = onItemListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        StrokeImgView ivGoodsImg;
        TextView tvGoodsName;
        TextView tvGoodsScore;
        TextView tvGoodsDesp;

        public ViewHolder(View itemView) {
            super(itemView);
            ivGoodsImg = (StrokeImgView) itemView.findViewById(R.id.iv_goods_img);
            tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvGoodsScore = (TextView) itemView.findViewById(R.id.tv_goods_score);
            tvGoodsDesp = (TextView) itemView.findViewById(R.id.tv_goods_desp);
            // Only the exchange button, not the whole row, routes to this holder's onClick.
            itemView.findViewById(R.id.bt_exchange_goods).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemListener != null) {
                mOnItemListener.onItemClick(v, getPosition() - 1);
            }
        }
    }

    /**
     * Row-click callback separate from OnItemListener; it receives only the bind position, without
     * the view.
     */
    public interface onItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }
}
