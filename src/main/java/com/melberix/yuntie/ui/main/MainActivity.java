/*
 * Hosts the four bottom tabs (home, acupuncture, health encyclopedia, me) and passes most work to
 * MainPresenterImpl. A tab click goes to setTabSelection with the clicked id, and the presenter
 * calls back one of the select* methods. Those methods update the button selection and the
 * status-bar style. The back key is handed to the presenter's onDestroy instead of finishing
 * directly. closeApp performs the actual exit: immediately for type 0, otherwise only on a second
 * request within 2 seconds. The handler reacts to firmware download results.
 */
package com.melberix.yuntie.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.igexin.sdk.PushManager;
import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.CheckFirmWareBean;
import com.melberix.yuntie.service.IntentService;
import com.melberix.yuntie.service.PushService;
import com.melberix.yuntie.socketclient.MinaService;
import com.melberix.yuntie.ui.main.presenter.MainPresenterImpl;
import com.melberix.yuntie.ui.main.view.MainView;
import com.melberix.yuntie.ui.person.widget.FirmwareUpdateActivity;
import com.melberix.yuntie.utils.ActivityStack;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.StatusBarUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面Activity
 * 首页、养生保健、健康百科、我的
 */
public class MainActivity extends BaseActivity implements MainView {
    private static final String TAG = "MainActivity";

    private FragmentManager mFragmentManager;
    private Button mRbperson;// 我的
    private Button mRbstate;// 首页
    private Button mRbAcupuncture;// 针灸
    private Button mRbdisease;// 健康百科
    private Button[] radioButtons;//按钮组
    /**
     * Per-tab state in radioButtons order: 0 marks the selected tab, and any other value means
     * unselected.
     */
    private int selectStr[];//按钮选中状态
    /**
     * After the first setSelected call, this holds a tab index from 0 to 3, which the select*
     * callbacks compare against.
     */
    private int position = R.id.rb_main_state;

    private MainPresenterImpl mPresenter;
    private long lastClickTimeMills;

    /**
     * Comes from the "type" extra (default 0) and is passed to the presenter.
     */
    public int upDataInt;

    /**
     * Read in the handler's case 0, so it must be non-null before a message with what=0 is
     * handled.
     */
    CheckFirmWareBean data;
    /**
     * Created during field initialisation on the main thread, so messages are handled there. A
     * message with what=0 opens FirmwareUpdateActivity with the update content, and what=1 shows a
     * download-failure toast.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.e("tag", "下载成功");
                    //更新
                    Intent intent = new Intent(mContext, FirmwareUpdateActivity.class);
                    intent.putExtra("Content", data.getContent());
                    startActivity(intent);
                    break;
                case 1:
                    ToastUtils.makeText(mContext, "升级文件下载失败，请重试");
                    break;
            }
        }
    };

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_main, null);
    }

    @Override
    protected void initView() {
        super.initView();
        hideNavigationBar();
        initStatus();
        //个推初始化
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);
        upDataInt = getIntent().getIntExtra("type", 0);
        mPresenter = new MainPresenterImpl(this, this, upDataInt);
        mFragmentManager = getSupportFragmentManager();
        mRbperson = (Button) findViewById(R.id.rb_main_me);
        mRbstate = (Button) findViewById(R.id.rb_main_state);
        mRbAcupuncture = (Button) findViewById(R.id.rb_main_acupuncture);
        mRbdisease = (Button) findViewById(R.id.rb_main_disease);
        // The array order must match selectStr indices and the numbers used by the select*
        // callbacks: 0 home, 1 acupuncture, 2 encyclopedia, 3 me.
        radioButtons = new Button[]{mRbstate, mRbAcupuncture, mRbdisease, mRbperson};
        //默认选择
        selectStr = new int[]{0, 1, 2, 3};
        mRbdisease.setOnClickListener(this);// 健康百科
        mRbstate.setOnClickListener(this);// 首页
        mRbAcupuncture.setOnClickListener(this);//针灸
        mRbperson.setOnClickListener(this);// 我的
        // Calling this first sets position to 0, so a later selectIndex callback would do nothing;
        // that is why the home status-bar style is applied explicitly on the next line.
        setSelected(0);
        //首页添加状态栏穿透
        StatusBarUtil.setTranslucentForImageViewInFragment((Activity) mContext, 0, null);
        //选择首页
        mPresenter.setTabSelection(R.id.rb_main_state, mFragmentManager);
        //检查app是否需要升级
        mPresenter.checkAppInfo();
        //获取socket信息
        mPresenter.getSocketInfo();
    }

    public void initStatus(){
        // Each start resets the stored connected-device count to 0 and the firmware-update flag to
        // false.
        SPUtil.putInt(mContext,"connected_device_list",0);
        SPUtil.putBoolean(MainActivity.this, "if_firmware_update", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        //选择底部
        mPresenter.setTabSelection(v.getId(), mFragmentManager);
    }

    /**
     * 设置底部按钮的选中状态
     *
     * @param checkId 选中底部按钮的下标
     */
    private void setSelected(int checkId) {
        // Every entry equal to 0 is cleared to 1 and its button deselected, then checkId is
        // marked. For example, from the initial {0,1,2,3}, setSelected(2) gives {1,1,0,3}: only
        // index 0 was 0, and the values 1 and 3 already count as unselected.
        for (int i = 0; i < selectStr.length; i++) {
            if (selectStr[i] == 0) {
                selectStr[i] = 1;
                radioButtons[i].setSelected(false);
            }
        }
        selectStr[checkId] = 0;
        radioButtons[checkId].setSelected(true);
        position = checkId;
    }

    /**
     * MainPresenter回调MainView，选择首页要处理的操作
     *
     * @param fragment
     */
    @Override
    public void selectIndex(Fragment fragment) {
        // The guard skips repeat work when home is already selected; home uses a translucent
        // status bar over its image, while the other tabs colour it #3e8bda.
        if (position != 0) {
            setSelected(0);
            StatusBarUtil.setTranslucentForImageViewInFragment((Activity) mContext, 0, null);
        }
    }

    /**
     * MainPresenter回调MainView，选择健康百科要处理的操作
     *
     * @param fragment
     */
    @Override
    public void selectDisease(Fragment fragment) {
        if (position != 2) {
            setSelected(2);
            StatusBarUtil.setColor((Activity) mContext, Color.parseColor("#3e8bda"), 0);
        }
    }

    /**
     * MainPresenter回调MainView，选择针灸要处理的操作
     *
     * @param fragment
     */
    @Override
    public void selectAcupuncture(Fragment fragment) {
        if (position != 1) {
            setSelected(1);
            StatusBarUtil.setColor((Activity) mContext, Color.parseColor("#3e8bda"), 0);
        }
    }

    /**
     * MainPresenter回调MainView，选择我的要处理的操作
     *
     * @param fragment
     */
    @Override
    public void selectPersonal(Fragment fragment) {
        LogUtil.e("Tag","我的");
        if (position != 3) {
            setSelected(3);
            StatusBarUtil.setColor((Activity) mContext, Color.parseColor("#3e8bda"), 0);
        }
    }

    /**
     * 关闭app
     */
    @Override
    public void closeApp(int type) {
        //手动退出
        if(type==0){
            // Exit path for type 0: resets connection flags and static SPUtil values, finishes
            // every activity in ActivityStack, clears acu_id and stops MinaService.
            SPUtil.putBoolean(MainActivity.this,"is_connect",false);
            SPUtil.AcuParams = 0;
            SPUtil.isToleance = false;
            ActivityStack.getInstance().finishAllActivity();
            SPUtil.putString(MainActivity.this,"acu_id","");
            Intent intent = new Intent(mContext, MinaService.class);
            stopService(intent);
        }else {
            // lastClickTimeMills starts at 0, so the first request always shows the toast. For
            // example, a toast at t=10000 ms followed by a request at 11500 ms exits (1500 ≤
            // 2000), while one at 12500 ms shows the toast again and restarts the window.
            if (System.currentTimeMillis() - lastClickTimeMills > 2000) {
                ToastUtils.makeText(mContext, "再按一次退出程序");
                lastClickTimeMills = System.currentTimeMillis();
            } else {
                SPUtil.putBoolean(MainActivity.this,"is_connect",false);
                ActivityStack.getInstance().finishAllActivity();
                SPUtil.AcuParams = 0;
                SPUtil.isToleance = false;
                SPUtil.putString(MainActivity.this,"acu_id","");
                Intent intent = new Intent(mContext, MinaService.class);
                stopService(intent);
            }
        }
    }

    /**
     * 跳转到指定Activity
     *
     * @param cls 要跳转的Activity
     */
    @Override
    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    @Override
    public void onBackPressed() {
        // The back press goes to the presenter without calling super, so the activity is not
        // finished here.
        mPresenter.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Without the super call, no activity or fragment state is written to the bundle, so after
     * recreation the tabs are rebuilt by initView rather than restored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private Map<String, String> getParams(String num) {
        Map<String, String> params = new HashMap<>();
        params.put("num", "" + num);
        return params;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the presenter can release what it registered.
        mPresenter.unRegister();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean superState;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so onBackPressed is not reached from this
            // path.
            mPresenter.onDestroy();
            return true;
        } else {
            superState = super.onKeyDown(keyCode, event);
        }
        return superState;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 110 is forwarded to the presenter.
            case 110:
                mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002) {
            switch (resultCode) {
                case 2000:
                    // data must be non-null for result 2000. A true "login" extra switches to the
                    // me tab and fetches the member config; otherwise the home tab is selected.
                    boolean isLoginSucces = data.getBooleanExtra("login", false);
                    if (isLoginSucces) {
                        // 第三方登录返回，去到我的界面，获取会员配置文件
                        mPresenter.setTabSelection(R.id.rb_main_me, mFragmentManager);
                        mPresenter.getMemberconfig();
                    } else {
                        mPresenter.setTabSelection(R.id.rb_main_state, mFragmentManager);
                    }
                    break;
            }
        }
        if (requestCode == 2 && resultCode == 1) {
            // The guard covers a result arriving before initView has created the presenter.
            if (mPresenter == null) return;
            mPresenter.indexScan();
        }
        // Called after the local handling so the base class and fragments still receive the
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
