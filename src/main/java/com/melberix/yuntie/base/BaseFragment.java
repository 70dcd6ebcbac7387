/*
 * Fragment version of the base screen. onCreateView inflates a shared layout, inserts the subclass
 * view from onCreateFragmentView and wires the load-empty placeholder. The navigation bar and the
 * init hooks wait until onActivityCreated, because setNavigationBar finds the bar through
 * getView(), which is set only after onCreateView returns. Taps on the bar's side views and on the
 * placeholder reach onClick, which forwards them to onLeftCLick, onRightClick or a throttled
 * onReloadClick.
 */
package com.melberix.yuntie.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.view.NavigationBar;
import com.melberix.yuntie.view.YTLoadingDialog;

public class BaseFragment extends Fragment implements View.OnClickListener {
    private NavigationBar mNavigationBar;
    /**
     * rootView is null until onCreateView runs, which is why the background setters check it.
     */
    private View rootView, mContentView;
    protected TextView mLoadEmptyTextView;
    protected ImageView mLoadEmptyImageView;
    private TextView mTitleView, mRightView, mLeftView;
    private View mLoadEmptyView;

    /**
     * Created lazily by the first showLoadingDialog call.
     */
    private YTLoadingDialog mLoadingDialog;

    private long mCurrentClickTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bar's title and side views are created before initView, so initView can call
        // setTitle and the side setters.
        setNavigationBar();
        initView();
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_base_title_layout, container, false);

        mContentView = onCreateFragmentView(inflater, container, savedInstanceState);
        mLoadEmptyView = rootView.findViewById(R.id.base_load_empty_layout);
        mLoadEmptyTextView = (TextView) rootView.findViewById(R.id.load_empty_tv);
        mLoadEmptyImageView = (ImageView) rootView.findViewById(R.id.load_empty_iv);
        mLoadEmptyView.setOnClickListener(this);
        // The subclass view is added to fragment_content without explicit layout params.
        if (mContentView != null) {
            ((ViewGroup) rootView.findViewById(R.id.fragment_content)).addView(mContentView);
        }
        return rootView;
    }

    /**
     * Subclass hook for the content. Returning null adds nothing and leaves mContentView null,
     * which the visibility methods use without a check.
     */
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    //------------------------init-------------------------------------------------

    public void initView() {
    }

    ;

    /**
     * Called after initView on each onActivityCreated.
     */
    public void initData() {
    }

    ;

    /**
     * setBg and setBgImg do the same thing; both do nothing before onCreateView.
     */
    public void setBg(int imgId) {
        if (rootView != null) {
            rootView.setBackgroundResource(imgId);
        }
    }

    public void setBgImg(int imgId) {
        if (rootView != null) {
            rootView.setBackgroundResource(imgId);
        }
    }

    /**
     * The value goes straight to setBackgroundColor, so it must be an ARGB color, not an R.color
     * id.
     */
    public void setBgColor(int colorId) {
        if (rootView != null) {
            rootView.setBackgroundColor(colorId);
        }
    }

    /**
     * The first call creates the dialog, stops outside taps from cancelling it, shows it, and only
     * then sets R.layout.progressdialog as its content, so the second check finds it showing and
     * does nothing. Later calls only show it again if it is hidden.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new YTLoadingDialog(getActivity());
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.show();
            mLoadingDialog.setContentView(R.layout.progressdialog);
        }
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    //获取Navigationbar的引用
    public NavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    //    设置Navigationbar
    protected void setNavigationBar() {
        // Needs getView(), so this must not run before onCreateView has returned; the layout must
        // contain navigation_bar or a RuntimeException is thrown.
        mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigation_bar);
        if (mNavigationBar == null) {
            throw new RuntimeException("R.id.navigation_bar_ex resouce not found!!");
        }

        View middleview = onAddMiddleView();
        if (middleview != null) {
            mNavigationBar.setMiddleView(middleview);
        }

        View leftView = onAddLeftView();
        if (leftView != null) {
            mNavigationBar.setLeftView(leftView);
        }

        View rightView = onAddRightView();
        if (rightView != null) {
            mNavigationBar.setRightView(rightView);
        }
    }

    //    隐藏掉Navigationbar
    public void hideNavigationBar() {
        if (mNavigationBar != null) {
            mNavigationBar.setVisibility(View.GONE);
        }
    }

    protected View onAddMiddleView() {
        // Uses the host activity's inflater, so getActivity() must be non-null, as it is during
        // onActivityCreated. An override that skips super leaves mTitleView unset for setTitle.
        mTitleView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.navigation_bar_title, null);
        mTitleView.setOnClickListener(this);
        return mTitleView;
    }

    protected View onAddLeftView() {
        // mLeftView is what onClick compares by reference to reach onLeftCLick.
        mLeftView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.navigation_bar_left, null);
        mLeftView.setOnClickListener(this);
        return mLeftView;
    }

    protected View onAddRightView() {
        // mRightView is what onClick compares by reference to reach onRightClick.
        mRightView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.navigation_bar_right, null);
        mRightView.setOnClickListener(this);
        return mRightView;
    }

//----------------------------------------------------------------------------------------------------------

    public void setTitle(int titleId) {
        // No null guard; this needs the view that onAddMiddleView created.
        mTitleView.setText(titleId);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setLeftDrawable(int resid) {
        if (mLeftView != null) {
            Drawable drawable = getResources().getDrawable(resid);
            // Bounds come from the minimum size, so a 48x48 icon gets 0,0,48,48; unlike the
            // activity version, the right icon is not enlarged.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mLeftView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setRightDrawable(int resid) {
        if (mRightView != null) {
            Drawable drawable = getResources().getDrawable(resid);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mRightView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    //----------------------------------------------------------------------------------------------------------
    public void setRightTitle(int resid) {
        if (mRightView != null) {
            mRightView.setText(resid);
        }
    }

    public void setRightTitle(String title) {
        if (mRightView != null) {
            mRightView.setText(title);
        }
    }

    /**
     * Resource-id variant for the left view; does nothing while mLeftView is null.
     */
    public void setLefttTitle(int resid) {
        if (mLeftView != null) {
            mLeftView.setText(resid);
        }
    }

    public void setLeftTitle(String title) {
        if (mLeftView != null) {
            mLeftView.setText(title);
        }
    }


    /***
     * 设置空缺省文本状态
     *
     * @param txt
     */

    public void setLoadEmptyText(CharSequence txt) {
        // Valid only after onCreateView has looked up the placeholder's views.
        mLoadEmptyTextView.setText(txt);
    }

    /***
     * 设置空缺省图片状态
     *
     * @param resId
     */
    public void setLoadEmptyImg(int resId) {
        mLoadEmptyImageView.setImageResource(resId);
    }

    public void setContentViewVisiable(int visibility) {
        mContentView.setVisibility(visibility);
    }

    public void hideLoadEmptyView() {
        setLoadEmptyViewVisiable(View.GONE);
    }

    public void showLoadEmptyView() {
        setLoadEmptyViewVisiable(View.VISIBLE);
    }

    /**
     * Any value other than VISIBLE shows the content again and makes the placeholder unclickable,
     * so the content and the placeholder are never shown together.
     */
    public void setLoadEmptyViewVisiable(int visibility) {
        if (visibility == View.VISIBLE) {
            mContentView.setVisibility(View.GONE);
            mLoadEmptyView.setClickable(true);
        } else {
            mContentView.setVisibility(View.VISIBLE);
            mLoadEmptyView.setClickable(false);
        }
        mLoadEmptyView.setVisibility(visibility);
    }

    /**
     * An empty or null text falls back to the built-in network-error text and a null id to
     * R.mipmap.fail_no_network; visibility is not changed.
     */
    public void setLoadEmptyNetErr(CharSequence txt, Integer resId) {
        if (TextUtils.isEmpty(txt)) {
            setLoadEmptyText("网络连接失败，点击重新加载");
        } else {
            setLoadEmptyText(txt);
        }
        if (resId == null)
            setLoadEmptyImg(R.mipmap.fail_no_network);
        else
            setLoadEmptyImg(resId);
    }

    public void setLoadEmptyNetErr() {
        setLoadEmptyNetErr(null, null);
    }

    /**
     * Same fallbacks, using the no-data text and R.mipmap.fail_no_data.
     */
    public void setLoadEmptyNoData(CharSequence txt, Integer resId) {
        if (TextUtils.isEmpty(txt)) {
            setLoadEmptyText("没有数据");
        } else {
            setLoadEmptyText(txt);
        }
        if (resId == null)
            setLoadEmptyImg(R.mipmap.fail_no_data);
        else
            setLoadEmptyImg(resId);
    }

    public void setLoadEmptyNoData() {
        setLoadEmptyNoData(null, null);
    }

    /**
     * Accepts only when more than 2000 ms have passed since the last accepted call: one at 5000
     * blocks calls until 7001, and refused calls do not move the mark.
     */
    protected boolean isCanClick() {
        if ((System.currentTimeMillis() - mCurrentClickTime) <= 2000) {
            return false;
        } else {
            mCurrentClickTime = System.currentTimeMillis();
            return true;
        }
    }

    /**
     * Called after the placeholder turns INVISIBLE, at most once per two seconds.
     */
    protected void onReloadClick() {
        //刷新数据
    }

    /**
     * Empty hooks that onClick calls for taps on the left or right bar view.
     */
    protected void onLeftCLick() {
    }

    protected void onRightClick() {
    }

    @Override
    public void onClick(View v) {
        if (v == mLeftView) {
            onLeftCLick();
        } else if (v == mRightView) {
            onRightClick();
        }
        // The placeholder is hidden and the content left as is, so the subclass decides what shows
        // once reloading ends.
        if (v.getId() == R.id.base_load_empty_layout && isCanClick()) {
            mLoadEmptyView.setVisibility(View.INVISIBLE);
            onReloadClick();
        }
    }
}
