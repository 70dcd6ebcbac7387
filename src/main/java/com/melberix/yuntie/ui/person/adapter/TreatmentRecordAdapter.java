/*
 * Lists treatment usage records, one row per record showing a date and a minutes value, read from
 * a nested TreatmentRecordList response. Each level of nesting is null-checked before use. When
 * the inner list is missing or empty, the adapter still reports one row, which onBindViewHolder
 * leaves with the layout's default text.
 */
package com.melberix.yuntie.ui.person.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.TreatmentRecordList;

/**
 * 类的介绍：使用记录列表界面
 */
public class TreatmentRecordAdapter extends RecyclerView.Adapter<TreatmentRecordAdapter.ViewHolder> {
    /**
     * Holds the whole response object rather than the list, so each access walks
     * getData().getList().
     */
    private TreatmentRecordList mList;

    public TreatmentRecordAdapter(TreatmentRecordList list) {
        mList = list;
    }

    /**
     * Swaps the response reference and rebinds every row.
     */
    public void refreshData(TreatmentRecordList list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_treatment_records_list, null);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position check keeps the single placeholder row reported by getItemCount from
        // indexing an empty list.
        if (mList != null && mList.getData() != null && mList.getData().getList() != null
                && position < mList.getData().getList().size()) {
            holder.tv_treatment_date.setText(mList.getData().getList().get(position).getDate());
            // The minutes value is followed by "/分钟", e.g. "30/分钟".
            holder.tvUseTime.setText(mList.getData().getList().get(position).getTime() + "/分钟");
        }

    }

    @Override
    public int getItemCount() {
        // A null at any level or an empty list gives 1 row; 3 records give 3 rows.
        return ((mList != null && mList.getData() != null && mList.getData().getList() != null && mList.getData().getList().size() != 0) ? mList.getData().getList().size() : 1);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_treatment_date;
        private TextView tvUseTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_treatment_date = (TextView) itemView.findViewById(R.id.tv_treatment_date);
            tvUseTime = (TextView) itemView.findViewById(R.id.tv_use_time);
        }
    }
}
