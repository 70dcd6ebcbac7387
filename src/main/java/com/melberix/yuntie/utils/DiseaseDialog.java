/*
 * Shows a cancellable dialog holding an auto-looping image carousel built from a string array of
 * image addresses. The constructor inflates the layout and creates the Dialog once. createDialog
 * then fills the pager, picks a hint indicator by image count, shows the dialog if it is not
 * already showing, and wires the close text to dismiss it. LoopAdapter turns each array entry into
 * a full-size ImageView loaded by Picasso, which falls back to a drawable when loading fails.
 */
package com.melberix.yuntie.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.jude.rollviewpager.hintview.IconHintView;
import com.melberix.yuntie.R;
import com.squareup.picasso.Picasso;

public class DiseaseDialog {
    private Context context;
    private Dialog dialog;
    private RollPagerView mRollViewPager;
    private TextView mClose;
    private View view;

    public DiseaseDialog(Context context) {
        this.context = context;
        view = View.inflate(context, R.layout.disease_view_dialog, null);
        mRollViewPager = (RollPagerView) view.findViewById(R.id.rollpage_view);
        mClose = (TextView) view.findViewById(R.id.tv_dialog_close);

        dialog = new Dialog(context, R.style.DialogNoTitleStyleTranslucentBg);
    }

    public void createDialog(String[] patterned_pic) {
        //设置切换动画时长
        mRollViewPager.setAnimationDurtion(500);
        // A new adapter is built on every createDialog call, so each call replaces the images the
        // pager shows.
        LoopAdapter adapter = new LoopAdapter(mRollViewPager, patterned_pic);
        mRollViewPager.setAdapter(adapter);
        mRollViewPager.getViewPager().getAdapter().notifyDataSetChanged();
        // With more than one image the carousel resumes auto-play and shows icon dots. With one
        // image or none it pauses, and a ColorPointHintView given color 0 for both states leaves
        // the indicator fully transparent.
        if (patterned_pic.length > 1) {
            mRollViewPager.resume();
            IconHintView hintView = new IconHintView(context, R.drawable.jb_hdp_sz, R.drawable.jb_hdp_wsz);
            mRollViewPager.setHintView(hintView);
        } else {
            mRollViewPager.pause();
            ColorPointHintView paintHintView = new ColorPointHintView(context, 0, 0);
            mRollViewPager.setHintView(paintHintView);
        }

        //touch范围之外是否可以取消dialog
        dialog.setCanceledOnTouchOutside(true);
        //是否可以取消dialog
        dialog.setCancelable(true);
        dialog.setContentView(view);
        // Any exception from reading the window or from show() is caught and dropped, so the
        // method still goes on to wire the close button.
        try {
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            //显示dialog
            dialog.getWindow().setAttributes(attributes);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
        // Dismissing only hides the dialog; the Dialog and inflated view stay held by this
        // instance.
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private class LoopAdapter extends LoopPagerAdapter {
        private String[] imgs;

        public LoopAdapter(RollPagerView viewPager, String[] imgs) {
            super(viewPager);
            this.imgs = imgs;
        }

        @Override
        public View getView(ViewGroup container, final int position) {
            // A fresh ImageView is made for each page, and Picasso fills it asynchronously using
            // the outer dialog's context.
            ImageView view = new ImageView(container.getContext());
            Picasso.with(context).
                    load(imgs[position])
                    .error(R.drawable.jb_bzjy)
                    .into(view);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // picNo is one-based for the log, e.g. position 0 is reported as picture 1.
            final int picNo = position + 1;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.e("tag", "点击了第" + picNo + "张图片");
                }
            });
            return view;
        }

        @Override
        public int getRealCount() {
            // Logged on every call, then the array length is returned as the number of distinct
            // images to cycle through.
            LogUtil.e("tag", "banner图片长度：" + imgs.length);
            return imgs.length;
        }
    }
}
