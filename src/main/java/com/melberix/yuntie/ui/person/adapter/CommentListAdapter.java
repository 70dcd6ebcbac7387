/*
 * Shows one row per evaluation with its title and a formatted creation time, and passes row clicks
 * to an optional listener. refreshDatas replaces the list by reference and redraws every row. The
 * listener is read at click time, so one set after binding still works.
 */
package com.melberix.yuntie.ui.person.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.ui.person.model.CommentListModel;
import com.melberix.yuntie.utils.DateUtils;

import java.util.List;

/**
 * Rows of the pain evaluations. The click reports the row's position in the XRecyclerView, which
 * counts its refresh header first.
 */
public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.ViewHolder> {

    private Context mContext;
    private List<CommentListModel.DataBean> mList;
    private OnRecyclerViewItemClickListener mListener;

    public CommentListAdapter(Context context, List<CommentListModel.DataBean> list) {
        mContext = context;
        mList = list;
    }

    public void refreshDatas(List<CommentListModel.DataBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_comment_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CommentListModel.DataBean bean = mList.get(position);
        holder.tvTitle.setText(bean.getTitle());
        // DateUtils.timesThree gets the raw create_time string and does the formatting itself.
        holder.tvTime.setText(DateUtils.timesThree(bean.getCreate_time()));
        // A new listener is set on each bind. It asks the holder for its position at click time
        // instead of keeping the bound position, so a row that has moved reports where it is now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClickListener(v, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The constructor and refreshDatas must get a non-null list, since the count is read from
        // it directly.
        return mList.size();
    }

    /**
     * Looks up both text views once per inflated row, so that binding skips findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_comment_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_comment_time);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClickListener(View v, int position);
    }
}
