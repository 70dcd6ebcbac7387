/*
 * Lists the user's own treatment entries in swipeable rows of a RecyclerSwipeAdapter, filling the
 * same text fields as the image card adapter but without a picture. Each bind wires two handlers:
 * tapping the row body goes to an AdapterListener built from the position and onItemListener,
 * while tapping the revealed delete area hands the entry to OnClickCallBack.ondelete. The adapter
 * only reports the delete; removing the item from the list and refreshing are left to the
 * callback. selectItem marks one highlighted row and is changed through setSelectItem.
 */
package com.melberix.yuntie.ui.acupuncture.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.utils.AdapterListener;
import com.melberix.yuntie.view.SwipeMenuLayout;

import java.util.List;

/**
 * @Description: 针疗采用
 */

public class AcupunctureListAdapter extends RecyclerSwipeAdapter<AcupunctureListAdapter.ViewHolder> {

    private Context mcontext;
    private List<AcuLibraryBean.DataBean> mList;
    public AdapterListener.OnItemListener onItemListener;
    private int selectItem = -1;
    /**
     * Receives the entry whose delete area was tapped; when it is null, delete taps do nothing.
     */
    private OnClickCallBack onClickCallBack;

    public interface OnClickCallBack {
        /**
         * Called with the bean found at the tapped position.
         */
        void ondelete(AcuLibraryBean.DataBean dataBean);
    }

    public AcupunctureListAdapter(Context context, List<AcuLibraryBean.DataBean> acuLibraryBeen, OnClickCallBack onClickCallBack, AdapterListener.OnItemListener onItemListener) {
        this.mcontext = context;
        this.onClickCallBack = onClickCallBack;
        // Shared reference to the caller's list; later changes to it are seen by getItemCount and
        // by the delete handler.
        this.mList = acuLibraryBeen;
        this.onItemListener = onItemListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(mcontext, R.layout.item_acupuncture_view, null);
        ViewHolder vh = new ViewHolder(convertView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_acupname.setText(mList.get(position).getName());

        holder.tv_acuppart.setText("治疗部位：" + mList.get(position).getSuit());

        // An empty or null time shows 0 minutes; otherwise the string is read as milliseconds, and
        // a non-numeric value makes parseInt throw.
        if (TextUtils.isEmpty(mList.get(position).getTime())) {
            holder.tv_time.setText("每次治疗时间：0分");
        } else {
            int time = Integer.parseInt(mList.get(position).getTime());
            // Truncating division: "1800000" gives 1800000 / 60 = 30000, then / 1000 = 30 minutes.
            int minute = time /  60 / 1000;
            holder.tv_time.setText("每次治疗时间："  + minute + "分");
        }
        holder.tv_num.setText("每天治疗次数：" + mList.get(position).getCourse_day() + "次");
        holder.tv_Opinion.setText("建议治疗时间：" + mList.get(position).getCourse_all() + "天");
        // Row taps are taken on the content layout and deletes on ll_delete, so each area has its
        // own handler.
        holder.ll_myacu.setOnClickListener(new AdapterListener(position, onItemListener));
        holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is the one captured at bind time, and mList.get reads whatever element
                // sits at that index when tapped, so the list has to be rebound after it changes.
                if (onClickCallBack != null && mList != null) {
                    onClickCallBack.ondelete(mList.get(position));
                }


            }
        });

        // Each branch resets all four styled views, so recycled holders carry no stale highlight.
        if (position == selectItem) {
            holder.iv_icon.setImageResource(R.drawable.zf_icon_xz);
            holder.tv_acupname.setTextColor(mcontext.getResources().getColor(R.color.blue_3b88ee));
            holder.view_top.setBackgroundColor(mcontext.getResources().getColor(R.color.blue_3b88ee));
            holder.view_bottom.setBackgroundColor(mcontext.getResources().getColor(R.color.blue_3b88ee));
        } else {
            holder.iv_icon.setImageResource(R.drawable.zf_icon_mr);
            holder.tv_acupname.setTextColor(mcontext.getResources().getColor(R.color.black));
            holder.view_top.setBackgroundColor(mcontext.getResources().getColor(R.color.yt_line_gray));
            holder.view_bottom.setBackgroundColor(mcontext.getResources().getColor(R.color.yt_line_gray));
        }
    }

    /**
     * Stores the index only; notify the adapter so the rows rebind and show it.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must match the SwipeMenuLayout id the holder looks up, since the swipe adapter uses it
        // to find the swipe layout in each row.
        int id = R.id.acu_view;
        return id;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        SwipeMenuLayout swipeLayout;
        LinearLayout ll_delete, ll_myacu;
        ImageView iv_icon;
        TextView tv_acupname, tv_acuppart, tv_time, tv_num, tv_Opinion;
        View view_top, view_bottom;

        public ViewHolder(View convertView) {
            super(convertView);
            swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.acu_view);
            ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_item_acupuncture_delete);
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_item_acupuncture_icon);
            view_top = convertView.findViewById(R.id.view_acu_top_line);
            view_bottom = convertView.findViewById(R.id.view_acu_bottom_line);
            ll_myacu = (LinearLayout) convertView.findViewById(R.id.linear_item_myacu);
            tv_acupname = (TextView) convertView.findViewById(R.id.tv_item_acup_name);
            tv_acuppart = (TextView) convertView.findViewById(R.id.tv_item_acup_part);
            tv_time = (TextView) convertView.findViewById(R.id.tv_item_acup_time);
            tv_num = (TextView) convertView.findViewById(R.id.tv_item_acup_num);
            tv_Opinion = (TextView) convertView.findViewById(R.id.tv_item_acup_proposal);

        }
    }


}
