/*
 * Feeds a BaseAdapter-backed list with one text row per string in the supplied array, using the
 * convertView recycling pattern. The array is kept by reference: its length sets the row count and
 * positions index into it directly.
 */
package com.melberix.yuntie.ui.person.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberix.yuntie.R;

/**
 * 类的介绍：升级省级详情Acitvity的适配器用
 */
public class UpgradeContentAdapter extends BaseAdapter {
    private String[] constr;
    private Context mContext;

    public UpgradeContentAdapter(Context mContext,String[] constr){
        this.constr=constr;
        this.mContext=mContext;
    }

    @Override
    public int getCount() {
        return constr.length;
    }

    @Override
    public Object getItem(int position) {
        return constr[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the array contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh view is inflated and given a holder in its tag. A recycled view reuses that
        // tag, so the cast below relies on every row view having come through this branch.
        if(convertView==null){
            ViewHolder vh=new ViewHolder();
            convertView= LinearLayout.inflate(mContext, R.layout.item_upgrade_content,null);
            vh.tv_content= (TextView) convertView.findViewById(R.id.tv_item_upgrade_content);
            convertView.setTag(vh);
        }
        ViewHolder vh= (ViewHolder) convertView.getTag();
        vh.tv_content.setText(constr[position]);

        return convertView;
    }

    class ViewHolder{
        TextView tv_content;
    }
}
