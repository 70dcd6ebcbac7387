/*
 * Shows treatment library entries in a RecyclerView as image cards. onBindViewHolder reads each
 * AcuLibraryBean.DataBean from the shared list and writes its name, body part, minutes per
 * session, daily count, course days and an image into the holder's views. One row at a time is
 * highlighted through selectItem, which the caller sets with setSelectItem and then has to refresh
 * the list for the change to show. Taps go to an AdapterListener built from the row position and
 * the onItemListener passed in.
 */
package com.melberix.yuntie.ui.acupuncture.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.utils.AdapterListener;
import com.melberix.yuntie.utils.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @Description: 针疗采用
 */

public class AcupunctureAdapter extends RecyclerView.Adapter<AcupunctureAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The list is held by reference, not copied, so the owner's changes appear on the next bind,
     * and getItemCount reads its size.
     */
    private List<AcuLibraryBean.DataBean> mList;
    public AdapterListener.OnItemListener onItemListener;
    /**
     * Position of the highlighted row; -1 matches no position, so nothing is highlighted until
     * setSelectItem is called.
     */
    private int selectItem = -1;

    public AcupunctureAdapter(Context context, List<AcuLibraryBean.DataBean> list, AdapterListener.OnItemListener onItemListener) {
        this.mContext = context;
        this.mList = list;
        this.onItemListener = onItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view, so the item root gets no layout params from the
        // RecyclerView.
        View convertView = View.inflate(mContext, R.layout.item_acupuncture_image_view, null);
        ViewHolder vh = new ViewHolder(convertView);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Every row is filled, even one whose getStudied() is null, so a recycled holder never keeps
        // another item's texts, image or click position.
        if (mList != null) {

            holder.tv_acupname.setText(mList.get(position).getName());
            holder.tv_acuppart.setText("治疗部位：" + mList.get(position).getSuit());

            // An empty or null time shows zero minutes instead of being parsed.
            if (TextUtils.isEmpty(mList.get(position).getTime())) {
                holder.tv_time.setText("每次治疗时间：0分");
            } else {
                // The time is a string of milliseconds; a non-numeric value makes parseInt throw
                // NumberFormatException.
                int time = Integer.parseInt(mList.get(position).getTime());
                // Integer division truncates: "90000" gives 90000 / 60 = 1500, then / 1000 = 1
                // minute, and anything under 60000 shows 0.
                int minute = time /  60 / 1000;
                holder.tv_time.setText("每次治疗时间："  + minute + "分");
            }

            holder.tv_num.setText("每天治疗次数：" + mList.get(position).getCourse_day() + "次");
            holder.tv_Opinion.setText("建议治疗时间：" + mList.get(position).getCourse_all() + "天");
            // Only a non-empty path is handed to Picasso; otherwise, and also when the load fails,
            // the zf_pic placeholder is shown.
            if (!TextUtils.isEmpty(mList.get(position).getImage())) {
                Picasso.with(mContext).load(mList.get(position).getImage())
                        .error(R.drawable.zf_pic)
                        .into(holder.iv_part);
            } else {
                holder.iv_part.setImageResource(R.drawable.zf_pic);
            }
            // Both branches set the icon, the name colour and both line colours, so a recycled
            // holder never keeps a previous highlight.
            if (position == selectItem) {
                holder.iv_icon.setImageResource(R.drawable.zf_icon_xz);
                holder.tv_acupname.setTextColor(mContext.getResources().getColor(R.color.blue_3b88ee));
                holder.view_top.setBackgroundColor(mContext.getResources().getColor(R.color.blue_3b88ee));
                holder.view_bottom.setBackgroundColor(mContext.getResources().getColor(R.color.blue_3b88ee));
            } else {
                holder.iv_icon.setImageResource(R.drawable.zf_icon_mr);
                holder.tv_acupname.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.view_top.setBackgroundColor(mContext.getResources().getColor(R.color.yt_line_gray));
                holder.view_bottom.setBackgroundColor(mContext.getResources().getColor(R.color.yt_line_gray));
            }
            // A new listener on every bind ties the tap to the position this holder now shows.
            holder.itemView.setOnClickListener(new AdapterListener(position,
                    onItemListener));
        }
    }

    /**
     * Only stores the index; the views change on the next bind, so the caller must notify the
     * adapter afterwards.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow the slot rather than the item when the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        RoundImageView iv_part;
        TextView tv_acupname, tv_acuppart, tv_time, tv_num, tv_Opinion;
        View view_top, view_bottom;

        public ViewHolder(View convertView) {
            super(convertView);
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_item_img_acupuncture_icon);
            iv_part = (RoundImageView) convertView.findViewById(R.id.iv_item_img_acupuncture_part);
            view_top = convertView.findViewById(R.id.view_acu_img_top_line);
            view_bottom = convertView.findViewById(R.id.view_acu_img_bottom_line);
            tv_acupname = (TextView) convertView.findViewById(R.id.tv_item_img_acup_name);
            tv_acuppart = (TextView) convertView.findViewById(R.id.tv_item_img_acup_part);
            tv_time = (TextView) convertView.findViewById(R.id.tv_item_img_acup_time);
            tv_num = (TextView) convertView.findViewById(R.id.tv_item_img_acup_num);
            tv_Opinion = (TextView) convertView.findViewById(R.id.tv_item_img_acup_proposal);
        }
    }

}
