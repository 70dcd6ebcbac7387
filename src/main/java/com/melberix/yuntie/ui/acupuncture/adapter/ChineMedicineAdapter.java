/*
 * Shows a row of medicine treatment categories, each item a fixed icon plus the entry's name from
 * the shared list. Icons come from two parallel five-entry arrays indexed by list position, normal
 * for unselected rows and pressed for the selected one, so item order must match icon order and
 * the list can hold at most five entries. setSelectItem stores which position is highlighted, and
 * taps reach onItemListener through an AdapterListener built from the position.
 */
package com.melberix.yuntie.ui.acupuncture.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.utils.AdapterListener;

import java.util.List;

/**
 * @Description: 药疗表格适配器
 */

public class ChineMedicineAdapter extends RecyclerView.Adapter<ChineMedicineAdapter.ViewHolder> {

    /**
     * Unselected icons, one per position from 0 to 4; a position of 5 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] draw_icon_normal = {R.drawable.zyg_jdzl, R.drawable.zyg_zj,
            R.drawable.zyg_tn, R.drawable.zyg_qj, R.drawable.zyg_gs};
    /**
     * Selected icons in the same order as draw_icon_normal, so index i in both arrays belongs to
     * the same item.
     */
    private int[] draw_icon_pressed = {R.drawable.zyg_jdzl2, R.drawable.zyg_zj2,
            R.drawable.zyg_tn2, R.drawable.zyg_qj2, R.drawable.zyg_gs2};

    private Context mContext;
    private List<AcuLibraryBean.DataBean> mList;
    public AdapterListener.OnItemListener onItemListener;
    /**
     * -1 matches no position, so at first every item uses the normal icon and the gray background.
     */
    private int selectItem = -1;

    public ChineMedicineAdapter(Context context, List<AcuLibraryBean.DataBean> list, AdapterListener.OnItemListener onItemListener) {
        this.mContext = context;
        this.mList = list;
        this.onItemListener = onItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(mContext, R.layout.item_medicine_view, null);
        ViewHolder vh = new ViewHolder(convertView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Rows with a null getStudied() are filled too, so a recycled holder keeps nothing of the
        // item it last showed.
        if (mList != null) {
            holder.iv_icon.setImageResource(draw_icon_normal[position]);

            holder.tv_text.setText(mList.get(position).getName());

            // Example: with selectItem 2, position 2 gets draw_icon_pressed[2], shape_blue and
            // blue text, while the others get the normal icon and gray styling.
            if (position == selectItem) {
                holder.iv_icon.setImageResource(draw_icon_pressed[position]);
                holder.linear_bg.setBackgroundResource(R.drawable.shape_blue);
                holder.tv_text.setTextColor(mContext.getResources().getColor(R.color.blue_3b88ee));
            } else {
                holder.iv_icon.setImageResource(draw_icon_normal[position]);
                holder.tv_text.setTextColor(mContext.getResources().getColor(R.color.gray_66));
                holder.linear_bg.setBackgroundResource(R.drawable.shape_gray);
            }

            holder.itemView.setOnClickListener(new AdapterListener(position,
                    onItemListener));
        }

    }

    /**
     * Stores the index only; the adapter must be notified for the views to update.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The count comes from the list, not from the icon arrays, so the two must stay in step.
        return mList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        LinearLayout linear_bg;
        TextView tv_text;

        public ViewHolder(View convertView) {
            super(convertView);
            linear_bg = (LinearLayout) convertView.findViewById(R.id.linear_item_medicine);
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_item_medicine_icon);
            tv_text = (TextView) convertView.findViewById(R.id.tv_item_medicine);
        }
    }
}
