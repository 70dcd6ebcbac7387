/*
 * Shows each BluetoothDeviceBean of the given list as a row with its name and address. The list is
 * kept by reference, so a caller that changes it must call notifyDataSetChanged to redraw.
 */
package com.melberix.yuntie.ui.index.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.BluetoothDeviceBean;

import java.util.List;

/**
 * 扫描到的设备列表 (IndexdeviceListDialog)
 */
public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    private List<BluetoothDeviceBean> list;

    public DeviceListAdapter(Context context, List<BluetoothDeviceBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id is not tied to one device once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and both texts are set below on every call, so no
        // text from an earlier device stays visible.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_device_list, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_device_list_name)).setText(list.get(position).getDeviceName());
        ((TextView) convertView.findViewById(R.id.tv_device_list_address)).setText(list.get(position).getDeviceAddress());
        return convertView;
    }
}
