/*
 * Shows a dialog of Bluetooth devices from the caller's list as soon as it is constructed. An
 * optional header for the currently connected device is read from SPUtil preferences. Tapping a
 * row reports its position through IndexDialogCallBack.onItemClick and leaves the dialog open. The
 * edit icon unlocks the name field and swaps in a cancel/save bar. Save checks that the name is
 * not empty and is at most 29 UTF-8 bytes, then closes and hands the name to onButtonClicked.
 */
package com.melberix.yuntie.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.BluetoothDeviceBean;
import com.melberix.yuntie.ui.index.adapter.DeviceListAdapter;
import com.melberix.yuntie.utils.AndroidUtil;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class IndexdeviceListDialog {
    /**
     * Tag for the Log.e calls in this class.
     */
    private static final String tag = "BluetoothLEClient";

    private Context context;
    private IndexDialogCallBack IndexcallBack;
    private ListView listDevice;
    private Dialog dialog;
    private List<BluetoothDeviceBean> mList;
    private DeviceListAdapter adapter;
    private EditText et_name;
    private ImageView iv_edit;
    private LinearLayout ll_dialog;
    private TextView tvcancel;
    private Button btn_cancel, btn_save;
    private LinearLayout linear_current_device;

    /**
     * The dialog is built and shown inside the constructor, so context must be able to host a
     * window. The edit click also casts context to Activity.
     */
    public IndexdeviceListDialog(Context context, List<BluetoothDeviceBean> list, IndexDialogCallBack callBack) {
        this.context = context;
        this.IndexcallBack = callBack;
        this.mList = list;
        showDeviceListAlertDialog();
    }

    public DeviceListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void cancle() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Each call creates a new Dialog and rebinds all view fields; after that, cancle and the click
     * handlers reach only the newest one.
     */
    public Dialog showDeviceListAlertDialog() {
        dialog = new Dialog(context, R.style.DialogNoTitleStyleTranslucentBg);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_device_list_layout, null);
        tvcancel = (TextView) view.findViewById(R.id.tv_dialog_index_cancel);
        listDevice = (ListView) view.findViewById(R.id.lv_dialog_index_device);
        ll_dialog = (LinearLayout) view.findViewById(R.id.ll_index_dialog);
        btn_cancel = (Button) view.findViewById(R.id.btn_index_dialog_cancel);
        btn_save = (Button) view.findViewById(R.id.btn_index_dialog_save);
        linear_current_device = (LinearLayout) view.findViewById(R.id.linear_current_device);
        iv_edit = (ImageView) view.findViewById(R.id.iv_devicelist_edit);
        et_name = (EditText) view.findViewById(R.id.et_devicelist_name);

        // The header appears only when "is_connect" is true. It shows the "device_name" value
        // trimmed, and the field starts read-only.
        boolean isconnect = SPUtil.getBoolean(context, "is_connect", false);
        if (isconnect == true) {
            linear_current_device.setVisibility(View.VISIBLE);
            String name = SPUtil.getString(context, "device_name", "");
            Log.e(tag, "当前连接名称：" + name);
            String address = SPUtil.getString(context, "device_bt_address", "");
            Log.e(tag, "当前连接地址：" + address);
            et_name.setText(name.trim());
        } else {
            linear_current_device.setVisibility(View.GONE);
        }
        et_name.setFocusable(false);
        et_name.setEnabled(false);
        et_name.setFocusableInTouchMode(false);
        // Tapping the header closes the dialog and shows a toast; no callback fires.
        linear_current_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ToastUtils.show(context, "设备已连接", Toast.LENGTH_SHORT);
            }
        });

        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the field editable and clears the old name. It then opens the keyboard and
                // replaces the lone cancel text with the cancel/save bar.
                et_name.setFocusable(true);
                et_name.setEnabled(true);
                et_name.setFocusableInTouchMode(true);
                et_name.requestFocus();
                et_name.setText("");

                String name = et_name.getText().toString();
                LogUtil.e("tag", "获取名称：" + name);
                AndroidUtil.showInputMethod((Activity) context, et_name);
                ll_dialog.setVisibility(View.VISIBLE);
                tvcancel.setVisibility(View.GONE);
            }
        });
        adapter = new DeviceListAdapter(context, mList);
        listDevice.setAdapter(adapter);
        listDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position is used directly as an index into mList, so adapter rows must
                // follow the list's order.
                Log.e(tag, "点击位置地址：" + mList.get(position).getBluetoothDevice().getAddress());
                Log.e(tag, "点击位置名称：" + mList.get(position).getDeviceName());
                if (IndexcallBack != null) {
                    IndexcallBack.onItemClick(position);
                }
            }
        });
        tvcancel.setOnClickListener(new Onclick());
        btn_cancel.setOnClickListener(new Onclick());
        btn_save.setOnClickListener(new Onclick());

        // Outside touches are ignored, but the back key still cancels.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setContentView(view);

        try {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
        } catch (Exception e) {
        }

        return dialog;
    }

    /**
     * One class serves three views, told apart by view id; both cancel views only dismiss.
     */
    private class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dialog_index_cancel:
                case R.id.btn_index_dialog_cancel:
                    dialog.dismiss();
                    break;
                case R.id.btn_index_dialog_save:
                    try {
                        String name = et_name.getText().toString();
                        // The limit counts UTF-8 bytes, not characters. Twenty-nine ASCII letters
                        // pass, but ten Chinese characters take 30 bytes and are rejected.
                        byte[] s = name.getBytes("utf-8");
                        int length = s.length;
                        if ((!TextUtils.isEmpty(name))) {
                            if (length <= 29) {
                                // With no callback, save does nothing and the dialog stays open.
                                if (IndexcallBack != null) {
                                    // The dialog is dismissed before the callback receives the
                                    // name.
                                    dialog.dismiss();
                                    IndexcallBack.onButtonClicked(name);
                                }
                            } else {
                                ToastUtils.show(context, "设备名称超出长度", Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastUtils.makeText(context, "设备名称不能为空");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Supplied by the caller: onItemClick receives the tapped row's position, and onButtonClicked
     * receives the validated new name.
     */
    public interface IndexDialogCallBack {
        void onButtonClicked(String name);

        void onItemClick(int position);
    }
}
