/*
 * Shows each known device as one cell in a RecyclerView, with the cells splitting the screen width
 * evenly. The row whose address matches the address saved under "device_bt_address" gets the
 * highlighted image and a blue name, and every other row gets the plain image and a gray name. A
 * tap passes the row's position to the callback registered through onItemClicklistening(listener).
 */
package com.melberix.yuntie.ui.index.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.DeviceMessage;
import com.melberix.yuntie.utils.DisplayUtil;
import com.melberix.yuntie.utils.SPUtil;

import java.util.List;

/**
 * 连接设备中设备列表
 */

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.BluetoothHolder> {

    private Context context;
    /**
     * Only the reference is stored, so each bind and each count reads the caller's current list.
     * Changes show after the caller notifies the adapter.
     */
    private List<DeviceMessage> list;
    private OnItemClicklistener listener;

    public DevicesAdapter(Context context, List<DeviceMessage> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public BluetoothHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device, viewGroup, false);
        return new BluetoothHolder(view);
    }

    @Override
    public void onBindViewHolder(BluetoothHolder bluetoothHolder, final int position) {
        //根据数据的大小动态设置item的大小
        ViewGroup.LayoutParams params = bluetoothHolder.ll_item_device.getLayoutParams();
        // The cell width is the screen width divided by the item count, using integer division.
        // For example, 1080 px with 3 devices gives 360 px per cell, while 7 devices gives 154 px
        // each and leaves 2 px unused.
        params.width = DisplayUtil.getScreenW(context) / list.size();
        bluetoothHolder.ll_item_device.setLayoutParams(params);
        //设置云帖名称
        if (list != null && list.size() > 0) {
            // TextUtils.isEmpty treats both null and "" as empty, and either shows the placeholder
            // name. A name made only of spaces is not empty, so it reaches trim() and shows as
            // blank text.
            if (TextUtils.isEmpty(list.get(position).getDeviceName())) {
                bluetoothHolder.tv_name.setText("未命名");
            } else {
                bluetoothHolder.tv_name.setText(list.get(position).getDeviceName().trim());
            }
        }

        // Every item must have a non-null address, because equals is called on it.
        if (list.get(position).getAddress().equals(SPUtil.getString(context, "device_bt_address", ""))) {
            bluetoothHolder.iv_device.setImageResource(R.drawable.home_dsb_sz);
            bluetoothHolder.tv_name.setTextColor(context.getResources().getColor(R.color.blue_5597ef));
        } else {
            bluetoothHolder.iv_device.setImageResource(R.drawable.home_dsb_wsz);
            bluetoothHolder.tv_name.setTextColor(context.getResources().getColor(R.color.gray_d9d9d9));
        }

        // Each bind replaces the click handler, so a recycled holder always reports the position
        // it was last bound to.
        bluetoothHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicklistening(position);

            }
        });
    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up the three views once when the holder is created, so binding does not have to search
     * the layout again.
     */
    class BluetoothHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        ImageView iv_device;
        LinearLayout ll_item_device;

        public BluetoothHolder(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_device_name);
            iv_device = (ImageView) itemView.findViewById(R.id.iv_device);
            ll_item_device = (LinearLayout) itemView.findViewById(R.id.ll_item_device);

        }

    }

    /**
     * Replaces any earlier callback, so only one receiver is notified at a time.
     */
    public void onItemClicklistening(OnItemClicklistener listener) {
        this.listener = listener;

    }

    public interface OnItemClicklistener {
        void onItemClicklistening(int position);

    }
}
