/*
 * Lists delivery addresses with receiver, full address, phone, a checkbox and a default marker,
 * and highlights one selected row. The selected row is tracked in selectItem. While first is
 * false, binding a row whose default status is 1 makes that row the selected one, and
 * setSelectItem can set both values from outside. Edit, delete, set-default and row-select actions
 * go to the OnClickBackCall given at construction. Delete first asks for confirmation in one
 * dialog that is built once and reused, and the dialog callback reads the position stored when
 * delete was tapped.
 */
package com.melberix.yuntie.ui.score.widget.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.Address;
import com.melberix.yuntie.view.DialogMaker;

import java.util.List;

/**
 * - 用户地址列表的适配器
 */
public class UserAddressListAdapter extends RecyclerView.Adapter<UserAddressListAdapter.ViewHolder>{

    /**
     * Position captured when delete is tapped and read later by dialogCallBack, because the shared
     * dialog carries no per-row data of its own.
     */
    private int delete_position;
    private List<Address.DataBean> mAddressData;
    private Context mContext;
    private OnClickBackCall onClickBackCall;
    private Dialog dialog;
    /**
     * Index of the highlighted row, or -1 when none has been chosen; it is compared with each bind
     * position to colour that row's top and bottom lines.
     */
    private int selectItem;
    /**
     * When false, binding the default address overwrites selectItem with that row's position; when
     * true, the value given to setSelectItem is kept.
     */
    private boolean first;

    private DialogMaker.DialogCallBack dialogCallBack = new DialogMaker.DialogCallBack() {
        @Override
        public void onButtonClicked(Dialog dialog, int btnIndex, Object tag) {
            // Only the delete_address tag with button index 1 reaches DeleteAddress; every button
            // press dismisses the dialog whatever the tag.
            if(tag.equals("delete_address")) {
                if (btnIndex == 1) {
                    if(onClickBackCall != null)
                        onClickBackCall.DeleteAddress(delete_position);
                }
            }
            dialog.dismiss();
        }

        @Override
        public void onCancelDialog(Dialog dialog, Object tag) {
            dialog.dismiss();
        }
    };


    public UserAddressListAdapter(Context context, List<Address.DataBean> addressData, OnClickBackCall back) {
        // Starts with no selection, and default rows are allowed to claim it when bound.
        selectItem = -1;
        first = false;
        mContext = context;
        mAddressData = addressData;
        onClickBackCall = back;
    }

    public void refreshDatas(List<Address.DataBean> datas) {
        mAddressData = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_user_address_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Address.DataBean address = mAddressData.get(position);
        if (address != null) {
            holder.tvName.setText("收货人："+address.getName());
            // Parts are joined with no separator: province P, city C, area A and street S display
            // as PCAS.
            holder.tvAddress.setText(address.getProvince_name()+address.getCity_name()
                     +address.getArea_name()+address.getAddress());
            holder.tvPhone.setText(address.getPhone());
            // Checkbox state is read from the bean on each bind rather than kept in the holder.
            holder.checkBox.setChecked(mAddressData.get(position).isChecked());
            // Status 1 marks the default address and -1 an ordinary one; other values leave the
            // icon and hint text from the holder's last bind.
            switch (mAddressData.get(position).getDefault_status()) {
                case "1":
                    holder.iv_default_icon.setImageResource(R.drawable.jf_mrdz);
                    holder.tvHintText.setText("默认地址");
                    // Runs during binding, so a default row bound at position 2 sets selectItem to
                    // 2 unless first is true.
                    if(!first)
                        selectItem = position;
                    break;
                case "-1":
                    holder.iv_default_icon.setImageResource(R.drawable.jf_dz);
                    holder.tvHintText.setText("设置默认");
                    break;
            }

            // Both branches set both lines, since a recycled holder may still carry the blue
            // highlight of another row.
            if(position == selectItem){
                holder.top.setBackgroundResource(R.color.blue_3e);
                holder.bottom.setBackgroundResource(R.color.blue_3e);
            }else{
                holder.top.setBackgroundResource(R.color.yt_line_gray);
                holder.bottom.setBackgroundResource(R.color.yt_line_gray);
            }



            // Every click handler below is attached only when a callback exists.
            if (onClickBackCall != null) {
                /**
                 * - 编辑地址
                 */
                holder.tvEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickBackCall != null)
                            onClickBackCall.EditAddress(address);
                    }
                });

                /**
                 * - 删除地址
                 */
                holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            delete_position = position;//记录那个地址被删除
                            // The dialog is created on the first delete tap and kept in the field;
                            // later taps only show it again if it is not already visible.
                            if(dialog == null) {
                                dialog = DialogMaker.showCommonAlertDialog(
                                        mContext,
                                        "",
                                        "确定要删除这个地址吗？",
                                        new String[]{"取消", "确定"},
                                        dialogCallBack,
                                        true,
                                        true,
                                        "delete_address",
                                        false);
                                if (!dialog.isShowing())
                                    dialog.show();
                            }
                            else if (!dialog.isShowing()) {
                                dialog.show();
                            }



                    }
                });

                /**
                 * - 添加默认地址
                 */
                if (address.getDefault_status().equals("-1")) {
                    holder.llDefault.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onClickBackCall != null)
                                onClickBackCall.DefaultAddress(address);
                        }
                    });
                } else {
                    holder.llDefault.setOnClickListener(null);
                }

                // Selecting reports only the position, and selectItem is not changed here, so the
                // highlight moves only after setSelectItem and a rebind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickBackCall != null)
                            onClickBackCall.SelectAddress(position);
                    }
                });
            }
        }
    }

    /**
     * Passing true for first stops default rows from overriding the chosen index on later binds.
     */
    public void setSelectItem(int selectItem, boolean first) {
        this.selectItem = selectItem;
        this.first = first;
    }

    public int getSelectItem(){
        return  selectItem;
    }


    /**
     * Item ids simply equal positions, so an id changes when rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mAddressData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tvName, tvAddress,tvPhone, tvEdit, tvDelete,tvHintText;
        private CheckBox checkBox;
        private View top,bottom;
        private ImageView iv_default_icon;
        private LinearLayout llDefault;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_item_address_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_item_address_address);
            checkBox = (CheckBox) itemView.findViewById(R.id.rb);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_item_address_tel);
            tvEdit = (TextView) itemView.findViewById(R.id.tv_item_address_edit);
            tvDelete = (TextView) itemView.findViewById(R.id.tv_item_address_delete);
            top = itemView.findViewById(R.id.view_item_address_top);
            bottom = itemView.findViewById(R.id.view_item_address_bottom);
            iv_default_icon = (ImageView) itemView.findViewById(R.id.iv_item_address_icon);
            tvHintText = (TextView) itemView.findViewById(R.id.tv_item_address_text);
            llDefault = (LinearLayout) itemView.findViewById(R.id.linear_default_address);
        }
    }

    /**
     * Actions forwarded to the list's owner. Edit and set-default pass the bean; delete and select
     * pass the row position.
     */
    public interface OnClickBackCall {
        void EditAddress(Address.DataBean addressData);
        void DeleteAddress(int position);
        void DefaultAddress(Address.DataBean addressData);
        void SelectAddress(int position);
    }


}
