/*
 * Base screen that wraps each subclass's content in a shared layout with a navigation bar, a
 * load-empty placeholder and a loading dialog. onCreate registers the activity with ActivityStack
 * and applies the status bar color. It then inserts the view from onCreateView, fills the bar from
 * onAddMiddleView, onAddLeftView and onAddRightView, and calls initView(), initView(Bundle) and
 * initData in that order. Taps on the bar's side views and on the placeholder reach onClick, which
 * forwards them to onLeftClick, onRightClick or a throttled onReloadClick. The class also holds
 * the font scale at the default and hides the soft keyboard when a touch lands outside the focused
 * EditText.
 */
package com.melberix.yuntie.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.utils.ActivityStack;
import com.melberix.yuntie.utils.StatusBarUtil;
import com.melberix.yuntie.view.NavigationBar;
import com.melberix.yuntie.view.YTLoadingDialog;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Read by showStatusColor, so a subclass must set it to false in a field initializer or
     * constructor, before onCreate runs, to leave the status bar color alone.
     */
    public boolean mIsShowStatusBar = true;
    /**
     * Default status bar color; onCreate applies whatever value it holds at that point.
     */
    public int mColor = Color.parseColor("#3e8bda");

    protected Context mContext;

    private View mContentView;

    private NavigationBar mNavigationBar;
    private TextView mTitleView, mRightView, mLeftView;
    protected TextView mLoadEmptyTextView;
    protected ImageView mLoadEmptyImageView;
    private View mLoadEmptyView;

    /**
     * Simple name of the runtime subclass, not of BaseActivity.
     */
    protected String TAG = getClass().getSimpleName();

    //    私有变量
    private long mCurrentClickTime;

    /**
     * Built in onCreate, rebuilt by showLoadingDialog if null, and dismissed in onDestroy.
     */
    private YTLoadingDialog mLoadingDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStack.getInstance().addActivity(this);

        mContext = this;

        // The base layout must be set before every findViewById below, since the placeholder, the
        // content container and the navigation bar all live in it.
        setContentView(R.layout.activity_base_layout);

        hideStatusColor();
        setStatusColor(mColor);
        showStatusColor();

        mLoadingDialog = new YTLoadingDialog((Activity) mContext);

        mLoadEmptyView = findViewById(R.id.activity_base_load_empty_layout);
        mLoadEmptyTextView = (TextView) findViewById(R.id.load_empty_tv);
        mLoadEmptyImageView = (ImageView) findViewById(R.id.load_empty_iv);
        mLoadEmptyView.setOnClickListener(this);
//        添加内容View
        mContentView = onCreateView(savedInstanceState);
        // When onCreateView returns null nothing is added and mContentView stays null, while
        // setContentViewVisiable and setLoadEmptyViewVisiable use it without a check.
        if (mContentView != null) {
            ((ViewGroup) findViewById(R.id.activity_base_content_layout)).addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Runs after the content is attached and before the init hooks, so initView can already
        // call setTitle and the bar setters, which need the views created here.
        setNavigationBar();

        initView();

        // Both initView overloads are always called, so a subclass may override either one.
        initView(savedInstanceState);

        initData();

    }

    /**
     * Subclass hook for the screen content; the returned view fills the content container in both
     * directions.
     */
    protected View onCreateView(Bundle savedInstanceState) {
        return null;
    }

    /**
     * Throws when the base layout has no NavigationBar with this id. A hook that returns null
     * causes no set call for that slot of the bar.
     */
    protected void setNavigationBar() {
        mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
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

    //    获取Navigationbar的引用
    public NavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    //    隐藏掉Navigationbar
    public void hideNavigationBar() {
        // Only the bar is hidden; its title and side views keep their text and listeners.
        if (mNavigationBar != null) {
            mNavigationBar.setVisibility(View.GONE);
        }
    }

    /**
     * set textSize not change when system font change
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called for its side effect of resetting a non-default font scale before
        // the framework handles the change; its result is discarded.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * set textSize not change when system font change
     *
     * @return
     */
    @Override
    public Resources getResources() {
        // When the font scale is not 1, for example 1.3 after the user enlarges system text, the
        // resources are updated with a default Configuration whose scale is 1, so sp text sizes
        // stay the same.
        Resources res = super.getResources();
        //don't change textSize when system font change
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    //----------------------------------------------------------------------------------------------------------
    protected void initView() {

    }

    ;

    /**
     * Receives the same Bundle as onCreate, null on a fresh start.
     */
    protected void initView(Bundle savedInstanceState) {

    }

    ;

    /**
     * Called last in onCreate, after both initView overloads.
     */
    protected void initData() {

    }

    ;

//-----------------------------状态栏统一设置--------------------------------------------------------------------


    public void setStatusColor(int color) {
        // Only stores the color; the status bar changes when showStatusColor runs next.
        mColor = color;
    }

    /**
     * Empty hook that onCreate calls before storing and applying the color.
     */
    public void hideStatusColor() {

    }

    public void showStatusColor() {
        // Skipped when mIsShowStatusBar is false; otherwise StatusBarUtil receives the current
        // mColor and a third argument of 0.
        if (mIsShowStatusBar == true) {
            StatusBarUtil.setColor(BaseActivity.this, mColor, 0);
        }
    }

    //----------------------------------------------------------------------------------------------------------
    protected View onAddMiddleView() {
        // An override that does not call super leaves mTitleView unset, and the setTitle methods
        // use it without a null check.
        mTitleView = (TextView) getLayoutInflater().inflate(R.layout.navigation_bar_title, null);
        mTitleView.setOnClickListener(this);
        return mTitleView;
    }

    protected View onAddLeftView() {
        // mLeftView is what onClick compares by reference to reach onLeftClick; while it is null
        // the left setters do nothing.
        mLeftView = (TextView) getLayoutInflater().inflate(R.layout.navigation_bar_left, null);
        mLeftView.setOnClickListener(this);
        return mLeftView;
    }

    protected View onAddRightView() {
        // Same for the right side: onClick matches mRightView to reach onRightClick.
        mRightView = (TextView) getLayoutInflater().inflate(R.layout.navigation_bar_right, null);
        mRightView.setOnClickListener(this);
        return mRightView;
    }
//----------------------------------------------------------------------------------------------------------

    public void setLeftDrawable(int resid) {
        // setCompoundDrawables needs bounds set by hand; the minimum size is used, so a 48x48 icon
        // gets bounds 0,0,48,48.
        if (mLeftView != null) {
            Drawable drawable = getResources().getDrawable(resid);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mLeftView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setRightDrawable(int resid) {
        if (mRightView != null) {
            Drawable drawable = getResources().getDrawable(resid);
            // The right icon is drawn 10 pixels larger each way: a 48x48 drawable gets bounds
            // 0,0,58,58.
            drawable.setBounds(0, 0, drawable.getMinimumWidth() + 10, drawable.getMinimumHeight() + 10);
            mRightView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    //----------------------------------------------------------------------------------------------------------
    public void setRightTitle(int resid) {
        // Each right-side setter does nothing while mRightView is null, as after an onAddRightView
        // override that skips super.
        if (mRightView != null) {
            mRightView.setText(resid);
        }
    }

    public void setRightTitle(String title) {
        if (mRightView != null) {
            mRightView.setText(title);
        }
    }

    public void setRightTitleColor(int color) {
        if (mRightView != null) {
            mRightView.setTextColor(color);
        }
    }

    public void setRightTitleSize(int size) {
        if (mRightView != null) {
            mRightView.setTextSize(size);
        }
    }

    public void setLeftTitle(String title) {
        if (mLeftView != null) {
            mLeftView.setText(title);
        }
    }

    public void setLeftTitle(int resid) {
        if (mLeftView != null) {
            mLeftView.setText(resid);
        }
    }

    /**
     * Unlike the side setters, the title setters have no null guard and need the view that
     * onAddMiddleView created.
     */
    @Override
    public void setTitle(int titleId) {
        mTitleView.setText(titleId);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitle(Spannable title) {
        mTitleView.setText(title);
    }

    public void setLoadEmptyText(CharSequence txt) {
        mLoadEmptyTextView.setText(txt);
    }

    public void setLoadEmptyImg(int resId) {
        mLoadEmptyImageView.setImageResource(resId);
    }

    /**
     * Needs mContentView, which exists only when onCreateView returned a view.
     */
    public void setContentViewVisiable(int visibility) {
        mContentView.setVisibility(visibility);
    }

    /**
     * Any value other than VISIBLE, GONE and INVISIBLE alike, shows the content again and makes
     * the placeholder unclickable, so the content and the placeholder are never shown together.
     * showLoadEmptyView therefore hides the content and lets a tap on the placeholder reach
     * onClick.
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

    public void hideLoadEmptyView() {
        setLoadEmptyViewVisiable(View.GONE);
    }

    public void showLoadEmptyView() {
        setLoadEmptyViewVisiable(View.VISIBLE);
    }


    /**
     * Empty hooks that onClick calls when the left or right bar view is tapped.
     */
    protected void onLeftClick() {
    }

    protected void onRightClick() {
    }

    /**
     * Rebuilds the dialog if it is null and never calls show on a dialog that is already showing.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new YTLoadingDialog((Activity) mContext);
        }
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Does nothing unless a dialog is showing, so onDestroy can call it unconditionally.
     */
    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }


    /**
     * 设置网络异常缺省视图
     *
     * @param msg
     * @param imgId
     */
    public void setLoadEmptyNetErr(CharSequence msg, Integer imgId) {
        // An empty or null message falls back to the built-in network-error text and a null image
        // id to R.mipmap.fail_no_network. Visibility is not changed, so showLoadEmptyView is still
        // needed.
        if (TextUtils.isEmpty(msg)) {
            setLoadEmptyText("网络连接失败，点击重新加载");
        } else {
            setLoadEmptyText(msg);
        }
        if (imgId == null)
            setLoadEmptyImg(R.mipmap.fail_no_network);
        else
            setLoadEmptyImg(imgId);
    }

    /**
     * Applies both network-error defaults.
     */
    public void setLoadEmptyNetErr() {
        setLoadEmptyNetErr(null, null);
    }


    /**
     * 设置无数据缺省视图
     *
     * @param msg
     * @param imgId
     */
    public void setLoadEmptyNoData(CharSequence msg, Integer imgId) {
        // Same fallbacks, using the no-data text and R.mipmap.fail_no_data.
        if (TextUtils.isEmpty(msg)) {
            setLoadEmptyText("没有数据");
        } else {
            setLoadEmptyText(msg);
        }
        if (imgId == null)
            setLoadEmptyImg(R.mipmap.fail_no_data);
        else
            setLoadEmptyImg(imgId);
    }

    public void setLoadEmptyNoData() {
        setLoadEmptyNoData(null, null);
    }


    /**
     * Called from onClick after the placeholder is hidden, at most once per two seconds.
     */
    protected void onReloadClick() {
    }

    /**
     * Returns true only when the view is an EditText and the touch lies strictly outside its box
     * in window coordinates. A touch inside, a non-EditText or a null view gives false. Example:
     * an EditText at left 0, top 100, 300 wide and 80 high spans x 0..300 and y 100..180; a touch
     * at (150, 200) returns true, and a touch exactly on an edge also counts as outside.
     */
    public boolean isClickEt(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], right = left + view.getWidth(), bottom = top + view.getHeight();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the touch
        // fell outside it, and the event then goes through the normal super dispatch. Every other
        // action skips Activity.dispatchTouchEvent and goes straight to the window, falling back
        // to onTouchEvent when no view consumes it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isClickEt(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return getWindow().superDispatchTouchEvent(event) || onTouchEvent(event);
    }


    /**
     * Accepts a click only when more than 2000 ms have passed since the last accepted one;
     * mCurrentClickTime starts at 0, so the first click passes. Example: a click accepted at
     * t=5000, a click at 6500 refused without moving the mark, and a click at 7001 accepted.
     */
    protected boolean isCanClick() {
        if ((System.currentTimeMillis() - mCurrentClickTime) <= 2000) {
            return false;
        } else {
            mCurrentClickTime = System.currentTimeMillis();
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // The bar views are matched by reference and the placeholder by id, so the two checks are
        // independent.
        if (v == mLeftView) {
            onLeftClick();
        } else if (v == mRightView) {
            onRightClick();
        }
        // The placeholder turns INVISIBLE before onReloadClick and the content stays hidden, so
        // the subclass must call showLoadEmptyView or hideLoadEmptyView when loading ends.
        if (v.getId() == R.id.activity_base_load_empty_layout && isCanClick()) {
            mLoadEmptyView.setVisibility(View.INVISIBLE);
            onReloadClick();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity,
        // which leaves ActivityStack only afterwards.
        hideLoadingDialog();
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
