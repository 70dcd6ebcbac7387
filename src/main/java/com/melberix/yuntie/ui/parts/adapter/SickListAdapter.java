/*
 * Backs an ExpandableListView in which each group name in groupList owns the list at the same
 * index of childList. Child rows show disease names. Each row is colored by comparing the disease
 * id with the "sick_id" value in SPUtil, which is read again on every bind. After that value
 * changes, notifyDataSetChanged is enough to recolor the rows.
 */
package com.melberix.yuntie.ui.parts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.SickListModel;
import com.melberix.yuntie.utils.SPUtil;

import java.util.List;

/**
 * 疾病分组列表，当前选择的疾病（sick_id）标为蓝色
 */
public class SickListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> groupList;
    private List<List<SickListModel.DataBean.DiseaseBean>> childList;

    public SickListAdapter(Context context, List<String> groupList, List<List<SickListModel.DataBean.DiseaseBean>> childList) {
        this.mContext = context;
        this.groupList = groupList;
        this.childList = childList;
    }

    /**
     * Both lists are replaced together so that group and child indexes stay aligned; the caller
     * must give them matching order and length.
     */
    public void refreshData(List<String> groupList, List<List<SickListModel.DataBean.DiseaseBean>> childList) {
        this.groupList = groupList;
        this.childList = childList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list counts as an empty group, so the group's header still shows.
        List<SickListModel.DataBean.DiseaseBean> children = childList.get(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The view asks only for children below getChildrenCount, which is 0 for a null list, so
        // this lookup is reached only for real entries.
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, and hasStableIds is false, so the view does not rely on
        // them across changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_sick_group, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_sick_group)).setText(groupList.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_sick_child, null);
        }
        SickListModel.DataBean.DiseaseBean disease = childList.get(groupPosition).get(childPosition);
        TextView name = (TextView) convertView.findViewById(R.id.tv_sick_child);
        name.setText(disease.getName());
        // Comparing from the disease id means a disease with a null id is never marked as
        // selected.
        boolean selected = disease.getId() != null && disease.getId().equals(SPUtil.getString(mContext, "sick_id", ""));
        // Both colors are set on every bind because the row may be recycled from one that was
        // selected.
        name.setTextColor(mContext.getResources().getColor(selected ? R.color.blue_3b88ee : R.color.gray_66));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves selectable so that the list passes child clicks on to its
        // listener.
        return true;
    }
}
