/*
 * Shows the "About us" screen: rows that open web pages, the contact screen, a feedback chat, and
 * a version check. The version row sends a query through SessionManager and returns at once. The
 * server's answer comes back as a broadcast that VersionBroadcastReceiver handles: it stores the
 * download url and code, then shows the update dialog built in initView. Choosing "立即更新" runs the
 * storage-permission check, which leads to getAppFile starting UpdateService with the stored
 * fields. The receiver is registered in initView and unregistered in onDestroy, so a reply only
 * reaches this screen while it exists.
 */
package com.melberix.yuntie.ui.person.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.service.UpdateService;
import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.ui.webview.WebviewActivity;
import com.melberix.yuntie.utils.AndroidUtil;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.view.DialogMaker;

public class AboutUsActivity extends BaseActivity {
	private RelativeLayout rlProductDesc,rlUseHelp,rl_contact,rlVersionInfo;
	private TextView tvVersionName;
	/**
	 * Passed as the dialog's tag and compared in dialogCallBack, so only clicks from the update
	 * dialog can start a download.
	 */
	private static final String UPDATE_TAG = "update";
	/**
	 * Built once in initView and kept, so the receiver can show the same dialog on every version
	 * reply instead of building a new one.
	 */
	private Dialog appdialog;
	private VersionBroadcastReceiver versionBroadcastReceiver;
	/**
	 * Both stay null until the first version broadcast arrives; getAppFile sends whatever they
	 * hold at that moment to UpdateService.
	 */
	private String appurl, code;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(R.layout.activity_about_us, null);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("关于我们");
        setLeftDrawable(R.drawable.selector_back);
		rlProductDesc = (RelativeLayout) findViewById(R.id.rl_product_desc);
		rlUseHelp = (RelativeLayout) findViewById(R.id.rl_use_help);
		rl_contact = (RelativeLayout) findViewById(R.id.rl_contact);
		rlVersionInfo = (RelativeLayout) findViewById(R.id.rl_version_info);
		tvVersionName = (TextView) findViewById(R.id.tv_version_name);
		rlProductDesc.setOnClickListener(this);
		rlUseHelp.setOnClickListener(this);
		rl_contact.setOnClickListener(this);
		rlVersionInfo.setOnClickListener(this);
		findViewById(R.id.rl_feedback).setOnClickListener(this);
        findViewById(R.id.tv_clause).setOnClickListener(this);
		versionBroadcastReceiver = new VersionBroadcastReceiver();
		IntentFilter filters = new IntentFilter();
		// This action string must match the one checked in VersionBroadcastReceiver.onReceive, or
		// replies are dropped.
		filters.addAction("versionsuccess_"+1);
		// From API 33 the RECEIVER_NOT_EXPORTED flag limits delivery to this app's own broadcasts.
		// Older versions instead require the sender to hold the app-defined BROADCAST permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(versionBroadcastReceiver, filters, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(versionBroadcastReceiver, filters, com.melberix.yuntie.Manifest.permission.BROADCAST, null);
		}
		// The button array order sets the positions: index 1, "立即更新", is the value dialogCallBack
		// checks before downloading.
		appdialog = DialogMaker.showCommonAlertDialog(mContext, "版本更新",
				"检测到有新版本，是否进行更新？", new String[]{"暂不更新","立即更新"}, dialogCallBack, true, true,
				UPDATE_TAG, false);
	}

	@Override
	protected void initData() {
		super.initData();
		String versionName = AndroidUtil.getVersionName(this);
		tvVersionName.setText("v"+versionName);
	}

	@Override
	protected void onLeftClick() {
		super.onLeftClick();
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_product_desc:
			startActivity(new Intent(this, WebviewActivity.class).putExtra("activie_url", "pd_explain"));
			break;
		case R.id.rl_use_help:
			startActivity(new Intent(this, WebviewActivity.class).putExtra("activie_url", "use_help"));
			break;
		case R.id.rl_contact:
			startActivity(new Intent(this,ContactUsActivity.class));
			break;
		case R.id.rl_feedback:
            // Feedback opens a chat with a fixed user id rather than a page.
            startActivity(new Intent(this, ChatEaseActivity.class).putExtra("userId",
                    "1357800"));
			break;
		case R.id.rl_version_info:
			checkUpdate();
			break;
            case R.id.tv_clause:
                startActivity(new Intent(this, WebviewActivity.class).putExtra("activie_url", "clause"));
                break;
		default:
			break;
		}
	}

	/**
	 * Builds a request with ParamsUtils that carries the installed version code, and writes it to
	 * the server through the shared SessionManager. Nothing comes back from this call; the answer
	 * arrives later through the registered broadcast.
	 */
	private void checkUpdate() {
		String version = ParamsUtils.AppnoticeParams(9, "version_num",
				AndroidUtil.getVersionCode(mContext) + "", null, null, mContext);
		SessionManager.getInstance().writeToServer(version, mContext);
	}

	/**
	 * Request code 1000 must match the case in onRequestPermissionsResult, so that granting the
	 * permission there resumes with getAppFile.
	 */
	private void checkWriteSdcardPermission() {
		//Android 6.0 及以上需要运行时申请存储写入权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//检查存储写入权限
			int checkWriteSdcardPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (checkWriteSdcardPermission != PackageManager.PERMISSION_GRANTED) {
				//执行授权请求框
				ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
			} else {
				//获得权限
				getAppFile();
			}
		} else {
			//6.0 以下直接下载
			getAppFile();
		}
	}

	//发起下载地址
	private void getAppFile() {
		// IS_DOWNING is a static flag on UpdateService shared across screens, so tapping update
		// twice only starts one download.
		if (!UpdateService.IS_DOWNING) {// 如果处于下载状态，避免重复下载
			Intent mUpdateIntent = new Intent(
					mContext, UpdateService.class);
			mUpdateIntent.putExtra(
					"key_app_name", "智能云贴");
			mUpdateIntent.putExtra(
					"key_down_url", appurl);
			mUpdateIntent.putExtra("key_down_code",code);
			mContext.startService(mUpdateIntent);
			ToastUtils.makeText(mContext,"开始下载新版本",Toast.LENGTH_LONG);
		} else
			ToastUtils.makeText(mContext,"正在下载新版本，请稍等!");
	}

	private DialogMaker.DialogCallBack dialogCallBack = new DialogMaker.DialogCallBack() {
		@Override
		public void onButtonClicked(Dialog dialog, int position, Object tag) {
			dialog.dismiss();
			// Position 0 ("暂不更新") only dismisses the dialog; nothing else happens.
			if (UPDATE_TAG.equals(tag)) {
				if (position == 1) {
					checkWriteSdcardPermission();
					LogUtil.e("tag", "有新app");
				}
			}
		}

		@Override
		public void onCancelDialog(Dialog dialog, Object tag) {
			dialog.dismiss();
		}
	};
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1000://读写内存权限
				// An empty grantResults array, which happens when the request is interrupted, is
				// treated as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					//获得授权
					getAppFile();
				} else {
					//被禁止授权
					Toast.makeText(mContext, "没有获取手机存储权限无法存储", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	private class VersionBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("versionsuccess_"+1)) {
				appurl = intent.getStringExtra("version_num");
				code = intent.getStringExtra("versionsuccess");
				// The isShowing check keeps repeated version broadcasts from stacking the same
				// dialog; the url and code are still replaced by the newest values.
				if (appdialog != null && !appdialog.isShowing()) {
					appdialog.show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering is wrapped in a try so that an exception there cannot interrupt destroying
		// the activity.
		try {
			mContext.unregisterReceiver(versionBroadcastReceiver);
		} catch (Exception e) {

		}
	}
}
