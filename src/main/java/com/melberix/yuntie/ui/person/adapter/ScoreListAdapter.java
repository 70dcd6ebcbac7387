/*
 * Shows a score history in a RecyclerView, or a single placeholder row when the list is null or
 * empty. In that case getItemCount reports one row. getItemViewType then chooses between an
 * empty-data placeholder and a no-network placeholder by checking connectivity through the
 * context. onCreateViewHolder and onBindViewHolder inflate and fill the layout for the chosen
 * type. Normal rows show the description, a yyyy-MM-dd date and a signed score whose sign and
 * color come from the record type.
 */
package com.melberix.yuntie.ui.person.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.ScoreListModel;
import com.melberix.yuntie.utils.AndroidUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ScoreListModel.DataBean> mDatas;
    /**
     * Needed for the connectivity check and for string and color resource lookups.
     */
    private Context mContext;

    // 正常页面
    private static final int TYPE_NORMAL = 0;
    // 数据为空时的界面数据
    private static final int TYPE_EMPTY = 1;
    // 无网络连接
    private static final int TYPE_NONETWORK = 2;


    public ScoreListAdapter(Context context, List<ScoreListModel.DataBean> list) {
        mContext = context;
        mDatas = list;
    }


    public void refreshData(List<ScoreListModel.DataBean> list) {
        mDatas = list;
        notifyDataSetChanged();
    }


    /**
     * The type depends on the whole list, not on the position. A non-empty list makes every row
     * normal, while an empty one yields one placeholder type decided by current connectivity.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDatas == null || mDatas.size() == 0) {
            if (AndroidUtil.isNetworkAvailable(mContext, false)) {
                return TYPE_EMPTY;
            } else {
                return TYPE_NONETWORK;
            }

        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Both placeholder types share one layout; onBindViewHolder sets the image and text that
        // tell them apart.
        if (viewType == TYPE_EMPTY || viewType == TYPE_NONETWORK) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_load_empty, parent, false);
            holder = new ErrorViewHolder(emptyView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score_list, parent, false);
            holder = new ScoreListAdapter.ViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is computed again here, so connectivity is checked a second time at bind time.
        if (getItemViewType(position) == TYPE_EMPTY) {
            ((ErrorViewHolder) holder).loadEmptyIv.setImageResource(R.mipmap.fail_no_data);
            ((ErrorViewHolder) holder).loadEmptyTv.setText("暂无数据！");

        } else if (getItemViewType(position) == TYPE_NONETWORK) {
            ((ErrorViewHolder) holder).loadEmptyIv.setImageResource(R.mipmap.fail_no_network);
            ((ErrorViewHolder) holder).loadEmptyTv.setText(mContext.getResources().getString(R.string.error_no_network));

        } else {
            ScoreListModel.DataBean dataBean = mDatas.get(position);
            // The instanceof check skips binding when the holder is not a score-row holder.
            if (holder instanceof ScoreListAdapter.ViewHolder) {
                ((ScoreListAdapter.ViewHolder) holder).tvScoreContent.setText(dataBean.getDescription());
                ((ViewHolder) holder).tvScoreTime.setText(formatDate(dataBean.getCreate_time()));
                // 加分
                if ("1".equals(dataBean.getRecord_type())) {
                    ((ScoreListAdapter.ViewHolder) holder).tvScoreAmount.setText("+" + dataBean.getScore());
                    ((ScoreListAdapter.ViewHolder) holder).tvScoreAmount.setTextColor(mContext.getResources().getColor(R.color.yellow_fc));
                } else {
                    ((ViewHolder) holder).tvScoreAmount.setText("-" + dataBean.getScore());
                    ((ViewHolder) holder).tvScoreAmount.setTextColor(mContext.getResources().getColor(R.color.green_4dd865));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports at least one row so the placeholder can appear. For example, 0 entries or a null
        // list give 1 row, and 5 entries give 5 rows.
        return ((mDatas != null && mDatas.size() != 0) ? mDatas.size() : 1);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvScoreContent;
        TextView tvScoreTime;
        TextView tvScoreAmount;

        public ViewHolder(View itemView) {
            super(itemView);
            tvScoreContent = (TextView) itemView.findViewById(R.id.tv_score_content);
            tvScoreTime = (TextView) itemView.findViewById(R.id.tv_score_time);
            tvScoreAmount = (TextView) itemView.findViewById(R.id.tv_score_amount);
        }
    }

    /**
     * Holder for the shared placeholder layout. Its fields are private, but the enclosing adapter
     * can still set them directly.
     */
    static class ErrorViewHolder extends RecyclerView.ViewHolder {
        private ImageView loadEmptyIv;
        private TextView loadEmptyTv;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            loadEmptyIv = (ImageView) itemView.findViewById(R.id.load_empty_iv);
            loadEmptyTv = (TextView) itemView.findViewById(R.id.load_empty_tv);

        }
    }

    /**
     * Multiplies epoch seconds by 1000 and formats the result as yyyy-MM-dd in the default time
     * zone; "1500000000" becomes 1500000000000 ms. Null or non-numeric input makes Long.parseLong
     * throw NumberFormatException.
     */
    private String formatDate(String timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String times = format.format(new Date(Long.parseLong(timeStamp) * 1000));
        return times;
    }
}
