/*
 * Shows the signed-in user's profile and lets them edit it. onResume asks UserInfoPresenter for
 * the profile, loadUserInfo fills the rows and keeps the returned data bean, and each row's tap
 * opens an edit screen that carries that bean. Tapping the avatar opens a bottom sheet whose
 * camera and album buttons pass through runtime permission checks. The shared type field records
 * which action to resume once storage access is confirmed. Capture, gallery pick and the system
 * crop screen chain through onActivityResult, and the cropped file goes to UpdateUserInfoPresenter
 * for upload, whose success callback redraws the avatar.
 */
package com.melberix.yuntie.ui.person.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.UserInfo;
import com.melberix.yuntie.ui.person.presenter.UpdateUserInfoPresenter;
import com.melberix.yuntie.ui.person.presenter.UserInfoPresenter;
import com.melberix.yuntie.ui.person.view.UpdateUserInfoView;
import com.melberix.yuntie.ui.person.view.UserInfoView;
import com.melberix.yuntie.utils.ActivityStack;
import com.melberix.yuntie.utils.SDCardUtil;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.utils.YTImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements UpdateUserInfoView, UserInfoView {
    private CircleImageView ivAvatar;
    private RelativeLayout rlNickname;
    private TextView tvNickname;
    private RelativeLayout rlPhone;
    private TextView tvPhone;
    /**
     * Bottom sheet rebuilt on each avatar tap; its buttons use this activity as click listener, so
     * onClick is where it gets dismissed.
     */
    private Dialog mDialog;

    // 打开相机 打开相册 权限请求码
    private static final int PERMISSION_REQUEST_CAMERA = 0;
    /**
     * Permission codes and activity request codes arrive in separate callbacks, so sharing the
     * values 0 and 1 with the constants below causes no clash.
     */
    private static final int PERMISSION_REQUEST_ChoosePhoto = 1;
    // 打开相册 打开相机 回调请求码
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    // 回调判断
    private static final int RESULT_REQUEST_CODE = 2;
    // 权限请求类型
    private int type = 0;

    private UpdateUserInfoPresenter mPresenter;
    private RelativeLayout rlSex;
    private RelativeLayout rlAge;
    private RelativeLayout rlDepart;
    private TextView tv_deaprt;
    private TextView tv_age;
    private TextView tvsex;
    private UserInfoPresenter mUserPresenter;
    /**
     * Starts as an empty bean so the edit screens get an object even if opened before the profile
     * loads; loadUserInfo replaces it.
     */
    private UserInfo.DataBean dataBean = new UserInfo.DataBean();

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_personal_info, null);
    }

    @Override
    protected void initView() {
        super.initView();
        mUserPresenter = new UserInfoPresenter(mContext, this);
        setTitle("个人信息");
        setLeftDrawable(R.drawable.selector_back);

        ivAvatar = (CircleImageView) findViewById(R.id.iv_avatar);
        rlNickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
        rlAge = (RelativeLayout) findViewById(R.id.rl_age);
        rlDepart = (RelativeLayout) findViewById(R.id.rl_depart);
        tv_deaprt = (TextView) findViewById(R.id.tv_depart);
        tvsex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);

        // All six clickable views share this activity's onClick, which switches on the view id.
        ivAvatar.setOnClickListener(this);
        rlNickname.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlAge.setOnClickListener(this);
        rlDepart.setOnClickListener(this);
        // 设置用户头像
        YTImageLoader.display(this, ivAvatar, SPUtil.getString(mContext, "avatar", ""),
                R.mipmap.avatar_default, R.mipmap.avatar_default);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so edits made on the screens opened from onClick show up when
        // the user comes back.
        mUserPresenter.getUserInfo();
        ActivityStack.getInstance().removeActivity(this);
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void initData() {
        super.initData();
        mPresenter = new UpdateUserInfoPresenter(this, this);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    private void showCameraDialog() {
        mDialog = new Dialog(this, R.style.dialog_camera_style);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_camera_layout, null);
        mDialog.setContentView(contentView, new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));

        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_anim);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Offsetting by the full display height pushes the sheet toward the bottom edge, and the
        // match-parent width spans the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDialog.onWindowAttributesChanged(wl);

        mDialog.show();

        // Listeners go on the inflated content, so the three button ids reach the same onClick
        // switch as the profile rows.
        contentView.findViewById(R.id.btn_open_camera).setOnClickListener(this);
        contentView.findViewById(R.id.btn_open_album).setOnClickListener(this);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_avatar:
                showCameraDialog();
                break;
            case R.id.rl_nickname:
                // Each edit row passes the current dataBean; nickname, sex, age and department
                // share one edit activity and differ only in the operate extra.
                Intent intent = new Intent(PersonalInfoActivity.this, UpdateNicknameOrPhoneActivity.class);
                intent.putExtra("operate", UpdateNicknameOrPhoneActivity.UPDATE_NICKNAME);
                intent.putExtra("dataBean",dataBean);
                startActivity(intent);
                break;
            case R.id.rl_sex: //修改性别
                Intent intent1 = new Intent(PersonalInfoActivity.this, UpdateNicknameOrPhoneActivity.class);
                intent1.putExtra("operate", UpdateNicknameOrPhoneActivity.UPDATE_SEX);
                intent1.putExtra("dataBean",dataBean);
                startActivity(intent1);
                break;
            case R.id.rl_age: //修改年龄
                Intent intent2 = new Intent(PersonalInfoActivity.this, UpdateNicknameOrPhoneActivity.class);
                intent2.putExtra("operate", UpdateNicknameOrPhoneActivity.UPDATE_AGE);
                intent2.putExtra("dataBean",dataBean);
                startActivity(intent2);
                break;
            case R.id.rl_depart: //修改部门
                Intent intent3 = new Intent(PersonalInfoActivity.this, UpdateNicknameOrPhoneActivity.class);
                intent3.putExtra("operate", UpdateNicknameOrPhoneActivity.UPDATE_DEPART);
                intent3.putExtra("dataBean",dataBean);
                startActivity(intent3);
                break;
            case R.id.rl_phone:
                Intent intentPhoneUpdate = new Intent(PersonalInfoActivity.this, UpdatePhoneActivity.class);
                // The phone screen gets the number stored in shared preferences under "phone", not
                // the one held in dataBean.
                intentPhoneUpdate.putExtra("phone", SPUtil.getString(PersonalInfoActivity.this, "phone",
                        ""));
                intentPhoneUpdate.putExtra("dataBean",dataBean);
                startActivity(intentPhoneUpdate);
                break;
            case R.id.btn_open_camera:
                mDialog.dismiss();
                // The camera path sets type itself once the camera permission is known, so no type
                // is set here.
                checkTakePhotoPermission();
                break;
            case R.id.btn_open_album:
                mDialog.dismiss();
                // 打开相册
                type = 0;
                // type 0 has to be set before the check, because a permission dialog defers the
                // action to onRequestPermissionsResult, which reads type to resume it.
                checkWriteSdcardPermission();
                break;
            case R.id.btn_cancel:
                mDialog.dismiss();
                break;
        }
    }

    /**
     * 拍照，结果在onActivityResult中处理
     */
    private void TakePhoto() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No installed activity can handle the capture intent, so the user is told there is no
        // camera.
        if (intentFromCapture.resolveActivity(getPackageManager()) == null) {
            ToastUtils.makeText(this, "没有摄像头");
        } else {
            // 判断存储卡是否可以用，可用进行存储
            String state = Environment.getExternalStorageState();
            // Only with mounted storage is the raw photo file named as the capture output;
            // otherwise the intent carries no output target.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                Uri imageUri = Uri.fromFile(SDCardUtil.getHeadPhotoFileRaw());
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intentFromCapture.putExtra("orientation", 0);
            }
            // The result comes back to onActivityResult under CAMERA_REQUEST_CODE.
            startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
        }
    }

    /**
     * 从相册选择，结果在onActivityResult中处理
     */
    private void choosePhoto() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        // Limits the picker to images in external media; the chosen URI returns as data.getData()
        // in onActivityResult.
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
    }

    /**
     * 拍照后保存照片并进入裁剪
     */
    private void savePhoto() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // A sample size of 2 halves both sides, e.g. a 4000x3000 capture decodes as 2000x1500,
            // a quarter of the pixels.
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = 2;// 图片的宽高缩小为原来的二分之一
            // The angle read from the raw capture file is applied to the decoded bitmap before it
            // is cached.
            int degree = SDCardUtil.readPictureDegree(SDCardUtil.getHeadPhotoDir()
                    + "user_photo_raw.jpg");
            Bitmap cameraBitmap = BitmapFactory.decodeFile(SDCardUtil.getHeadPhotoFileRaw().getAbsolutePath(),
                    bitmapOptions);
            // A null decode, such as a missing or unreadable raw file, ends the flow with no crop
            // and no message.
            if (cameraBitmap != null) {
                SDCardUtil.saveCutBitmapForCache(SDCardUtil.rotaingImageView(degree, cameraBitmap));
                // The crop screen is given the URI of the raw capture file.
                startPhotoZoom(Uri.fromFile(SDCardUtil.getHeadPhotoFileRaw()));
            }
        } else {
            ToastUtils.makeText(this, "未找到存储卡，无法存储照片！");
        }
    }

    /**
     * 检查拍照权限 已获得权限再检查读写存储权限，低版本直接调用TakePhoto()
     */
    private void checkTakePhotoPermission() {
        // Below Android 6.0 permissions are granted at install time, so the photo is taken
        // directly with no storage check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest
                    .permission.CAMERA);
            // Without camera permission a request is made; the answer arrives in
            // onRequestPermissionsResult under PERMISSION_REQUEST_CAMERA, which carries on like
            // the else branch.
            if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                // 动态申请权限
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CAMERA);
            } else {
                // 有权限
                type = 2;
                // Storage is checked next with type 2, so the capture starts only once both
                // permissions are held.
                checkWriteSdcardPermission();
            }
        } else {
            TakePhoto();
        }
    }

    /**
     * 检查读写SD卡权限 在这里对权限进行检查并操作 已获得权限直接调用相对应动作即可
     */
    private void checkWriteSdcardPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkStoragePermission = ContextCompat.checkSelfPermission(mContext, Manifest
                    .permission.WRITE_EXTERNAL_STORAGE);
            // Write and read are requested together under one code, and the callback only looks at
            // the first result, the write permission.
            if (checkStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // 动态申请权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                        .permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_ChoosePhoto);
            } else {
                // type picks the deferred action: 0 opens the gallery, 1 processes a finished
                // capture, 2 launches the camera; any other value does nothing.
                if (type == 0) {
                    choosePhoto();
                } else if (type == 1) {
                    // 保存拍照后照片
                    savePhoto();
                } else if (type == 2) {
                    TakePhoto();
                }
            }
        } else {
            // Before Android 6.0 the same dispatch runs with no permission check.
            if (type == 0) {
                choosePhoto();
            } else if (type == 1) {
                // 保存拍照后照片
                savePhoto();
            } else if (type == 2) {
                TakePhoto();
            }
        }

    }

    /**
     * 权限申请回调函数 requestPermissions之后回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA: {
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 允许
                    type = 2;
                    checkWriteSdcardPermission();
                } else {
                    Toast.makeText(mContext, "没有获取拍照权限及存储权限无法拍照", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case PERMISSION_REQUEST_ChoosePhoto: {
                // type still holds the value set before the request, which lets the granted branch
                // resume the action the user chose.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 允许
                    if (type == 0) {
                        // 从相册选择时
                        choosePhoto();
                    } else if (type == 1) {
                        // 保存拍照后照片
                        savePhoto();
                    } else if (type == 2) {
                        TakePhoto();
                    }
                } else {
                    Toast.makeText(mContext, "请先允许读写存储权限哦!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * 选择的结果回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result except cancel is handled; cancelling the camera, gallery or crop screen
        // leaves the avatar unchanged.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // A gallery pick goes straight to cropping with its URI, skipping the storage
                // check and rotation used for captures.
                case IMAGE_REQUEST_CODE:
                    // 从图库选择照片
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    // 拍照照片
                    type = 1;
                    // Storage permission is confirmed again before savePhoto reads the raw file,
                    // with type 1 selecting that step.
                    checkWriteSdcardPermission();
                    break;
                case RESULT_REQUEST_CODE:
                    // 接收裁剪后的照片
                    if (data != null) {
                        // Only a non-null result intent triggers the upload, and the path is built
                        // from the head-photo directory and a fixed file name rather than read
                        // from that intent.
                        String coverPath = SDCardUtil
                                .getHeadPhotoDir()
                                + "user_photo_temp.jpg";
                        // 上传头像
                        mPresenter.updateAvatar(coverPath);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square image; its result returns under
        // RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // With scale set, any selected square is scaled to the 200 by 200 output.
        intent.putExtra("scale", true);

        // With return-data false the cropped image is written to the EXTRA_OUTPUT file instead of
        // riding inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(SDCardUtil.getHeadPhotoFileTemp()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    @Override
    public void onUpdateUserInfoSuccess(String nickname, String avatarUrl) {
        // Only the avatar URL is used here; the nickname argument is not read.
        YTImageLoader.display(this, ivAvatar, avatarUrl, R.mipmap.avatar_default,
                R.mipmap.avatar_default);
        // Refreshes the profile tab through its static instance, which has to be set when this
        // runs.
        PersonalFragment.mPersonFragment.refreshMyData();
    }

    @Override
    public void onUpdateUserInfoFailure(int errorCode, String desc) {
        ToastUtils.makeText(this, desc);
    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void loadUserInfo(UserInfo info) {
        // Replaces the bean handed to the edit screens; a null data field leaves every row
        // unchanged and later edit screens receive null.
        dataBean = info.getData();
        if(dataBean!=null){
            if(!TextUtils.isEmpty(dataBean.getNickname())){
                tvNickname.setText(dataBean.getNickname()); //昵称
            }
            // An empty phone shows a blue prompt to bind one, a present number shows in black, so
            // the color is reset on each load.
            if (TextUtils.isEmpty(dataBean.getPhone())) {
                tvPhone.setText("立即绑定");
                tvPhone.setTextColor(getResources().getColor(R.color.blue_00));
            } else {
                tvPhone.setText(dataBean.getPhone());//手机
                tvPhone.setTextColor(getResources().getColor(R.color.black));
            }
            if(!TextUtils.isEmpty(dataBean.getGender())){
                // Codes 1 and 2 map to male and female; any other non-empty value keeps the
                // previous text.
                switch (dataBean.getGender()) { //性别
                    case "1":
                        tvsex.setText("男");
                        break;
                    case "2":
                        tvsex.setText("女");
                        break;
                }
            }
            // A non-empty ages value gates this row, whose text joins birthday_year and
            // birthday_mday with a hyphen.
            if(!TextUtils.isEmpty(dataBean.getAges())){ //年龄
                tv_age.setText(info.getData().getBirthday_year()+"-"+info.getData().getBirthday_mday());
            }
            // The jobs value fills the department row.
            if(!TextUtils.isEmpty(dataBean.getJobs())){ //部门
                tv_deaprt.setText(info.getData().getJobs());
            }
        }
    }

    @Override
    public void onLogoutCallback(int errorCode, String desc) {

    }
}
