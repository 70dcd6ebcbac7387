/*
 * Shows a bottom-anchored dialog that lists the text of BottomListBean items. Tapping a row
 * dismisses the dialog and then reports the row's position to OnGetPostion. The cancel button only
 * dismisses.
 */
package com.melberix.yuntie.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.BottomListBean;
import com.melberix.yuntie.utils.JListKit;

import java.util.List;

public class BottomListDialog extends AlertDialog {

    private Context mContext;
    /**
     * The protected constructor leaves this list empty, so the dialog shows no rows. The public
     * constructor stores the caller's list reference itself.
     */
    private List<BottomListBean> mDatas = JListKit.newArrayList();
    private ListView mLv;
    private OnGetPostion mGetPostion;

    public void setOnGetPostion(OnGetPostion onGetPostion) {
        mGetPostion = onGetPostion;
    }

    protected BottomListDialog(Context context) {
        super(context);
        mContext = context;
        setCanceledOnTouchOutside(true);
    }

    public BottomListDialog(Context context, List<BottomListBean> datas) {
        super(context);
        mDatas = datas;
        mContext = context;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initView so the ListView and cancel button can be found.
        // The window is then sized full-width and anchored to the bottom.
        setContentView(R.layout.bottom_list);
        initView();
        Window window = getWindow();
        LayoutParams params = new LayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        window.setLayout(params.width, params.height);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
    }

    private void initView() {
        mLv = (ListView) findViewById(R.id.lv_bottom_dialog);
        mLv.setAdapter(new BottomAdpate());
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The dialog dismisses before the callback runs. The position passed back is the
                // index into the list given to the constructor.
                dismiss();
                if (mGetPostion != null) {
                    mGetPostion.getPostion(arg2);
                }
            }
        });
        findViewById(R.id.tv_bottom_cancel).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });
    }

    private class BottomAdpate extends BaseAdapter {

        @Override
        public int getCount() {
            // getCount reads mDatas each time the list lays out rows, so the adapter always
            // reflects the field's current list.
            return mDatas.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mDatas.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EntityHolder entityHolder;
            // ViewHolder pattern: a row is inflated once and its TextView is cached in the tag.
            // Recycled rows then skip both inflation and findViewById.
            if (convertView == null) {
                entityHolder = new EntityHolder();
                convertView = View.inflate(mContext,
                        R.layout.bottom_list_item, null);
                entityHolder.bottom = (TextView) convertView
                        .findViewById(R.id.tv_bottom_time);
                convertView.setTag(entityHolder);
            } else {
                entityHolder = (EntityHolder) convertView.getTag();
            }
            entityHolder.bottom.setText(mDatas.get(position).getText());
            // Text color is set to black on every bind, so a recycled row always ends up black.
            entityHolder.bottom.setTextColor(Color.parseColor("#000000"));

            return convertView;
        }

        private class EntityHolder {
            public TextView bottom;
        }
    }

    /**
     * Receives the zero-based index of the tapped row.
     */
    public interface OnGetPostion {
        void getPostion(int position);
    }

}
