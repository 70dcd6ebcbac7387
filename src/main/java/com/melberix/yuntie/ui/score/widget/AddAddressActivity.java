/*
 * Lets the user enter a shipping address, either a new one or, when the intent extra "isnewadd" is
 * 1, an existing one passed in as the "address" parcelable and prefilled into the form. The region
 * comes back through getAddress, which fills the ids and names of a shared Address.DataBean. The
 * typed fields are copied into the same bean by check(). On confirm, the bean is turned into
 * request parameters and handed to the presenter. The presenter reports back through the
 * ResultProcessView callbacks, and the screen closes after a successful submit or edit.
 */
package com.melberix.yuntie.ui.score.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.Address;
import com.melberix.yuntie.ui.score.Type;
import com.melberix.yuntie.ui.score.presenter.AddAddressImpl;
import com.melberix.yuntie.ui.score.presenter.CommonPresenter;
import com.melberix.yuntie.ui.score.view.ResultProcessView;
import com.melberix.yuntie.utils.IsNumUtil;
import com.melberix.yuntie.utils.JStringKit;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.view.BottomAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加新地址
 */
public class AddAddressActivity extends BaseActivity implements BottomAddress.OnGetAddress, ResultProcessView {
    private static final String TAG = AddAddressActivity.class.getSimpleName();
    private EditText mEtName;
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtAddress;
    private TextView mTvSelectAddress;
    /**
     * Single holder for everything sent to the server: region ids and names come from getAddress,
     * and name, phone, zip and detail come from check(), so both must run before the request is
     * built.
     */
    private Address.DataBean mAddressData;
    private BottomAddress mBottomAddress;
    /**
     * 1 means editing an existing address; any other value, including the default 0 when the extra
     * is missing, means adding a new one.
     */
    private int editMode;
    private CommonPresenter mPresenter;
    private String addressid = "";

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_add_address, null);
    }


    @Override
    protected void initView() {
        super.initView();
        setTitle("添加新地址");
        setLeftDrawable(R.drawable.selector_back);
        mPresenter = new AddAddressImpl(this, this, this);
        mAddressData = new Address.DataBean();
        // The region label and all four text fields are filled from the passed-in address only in
        // edit mode; in add mode the bean starts empty and the form keeps its layout defaults.
        editMode = getIntent().getIntExtra("isnewadd", 0);
        mTvSelectAddress = (TextView) findViewById(R.id.tv_select_address);
        mEtName = (EditText) findViewById(R.id.et_user_name);
        mEtPhone = (EditText) findViewById(R.id.et_user_phone);
        mEtCode = (EditText) findViewById(R.id.et_user_code);
        mEtAddress = (EditText) findViewById(R.id.et_user_address);

        if (editMode == 1) {
            mAddressData = getIntent().getParcelableExtra("address");
            if (mAddressData != null) {
                mTvSelectAddress.setText(mAddressData.getProvince_name() + mAddressData.getCity_name() + mAddressData.getArea_name());
                mEtName.setText(mAddressData.getName());
                mEtPhone.setText(mAddressData.getPhone());
                mEtCode.setText(mAddressData.getZip_code());
                mEtAddress.setText(mAddressData.getAddress());
            }
        }


        mTvSelectAddress.setOnClickListener(this);
        findViewById(R.id.bt_add_ok).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_select_address) {
            // Region selection sends no parameters; the presenter gets only the operation type
            // derived from the clicked view's id.
            mPresenter.operate(new HashMap<String, String>(),Type.valueof(v.getId()));
        } else if (v.getId() == R.id.bt_add_ok) {

            // check() returns an empty string when every field passes, so a non-empty result is
            // the first error to show and stops the request.
            String msg = check();
            if (JStringKit.isNotEmpty(msg)) {
                ToastUtils.makeText(this, msg);
            } else {
                LogUtil.e("tag", "区县地址：" + mAddressData.getArea_id());
                LogUtil.e("tag", "省份地址：" + mAddressData.getProvince_id());
                LogUtil.e("tag", "城市地址：" + mAddressData.getCity_id());
                // An edit sends the existing address id. A new address sends an empty id, and the
                // request type is derived from the confirm button's id instead of EDIT_ADDRESS.
                if (editMode == 1) {
                    addressid = mAddressData.getId();
                } else {
                    addressid = "";
                }
                Map<String, String> params = ParamsUtils.NewAddress(addressid, mAddressData.getName(), mAddressData.getPhone(), mAddressData.getProvince_id(), mAddressData.getCity_id(), mAddressData.getArea_id(), mAddressData.getAddress(), mAddressData.getZip_code());
                LogUtil.e("tag", "传的参数：" + params.toString());
                if (editMode == 1) {
                    mPresenter.operate(params, Type.EDIT_ADDRESS);
                } else {
                    mPresenter.operate(params, Type.valueof(v.getId()));
                }
            }
        }
    }

    @Override
    public void getAddress(String provinceId, String province, String cityId, String city, String areaId, String area) {
        mAddressData.setProvince_id(provinceId);
        mAddressData.setProvince_name(province);
        mAddressData.setCity_id(cityId);
        mAddressData.setCity_name(city);
        mAddressData.setArea_id(areaId);
        mAddressData.setArea_name(area);
        mTvSelectAddress.setText(province + city + area);
    }

    /**
     * Validates in a fixed order and returns the message for the first failure: name, phone
     * present, phone format, region chosen, region label not blank, zip present, zip format,
     * detailed address. Each field is written into mAddressData only after it passes, so on
     * failure the bean may hold a mix of new and old values.
     */
    private String check() {

        String msg = "";
        String name = mEtName.getText().toString().trim();
        if (JStringKit.isEmpty(name)) {
            msg = "姓名不能空";
            return msg;
        }
        mAddressData.setName(name);

        String phone = mEtPhone.getText().toString().trim();
        if (JStringKit.isEmpty(phone)) {
            msg = "手机号不能空";
            return msg;
        }
        if (!IsNumUtil.isMobile(phone)) {
            msg = "请输入正确的手机号";
            return msg;
        }
        mAddressData.setPhone(phone);


        // The label still reading the region prompt text is treated as "no region chosen"; this is
        // a plain string comparison against that exact text.
        if (mTvSelectAddress.getText().toString().trim().equals("省、市、区")) {
            msg = "请选择省、市、区";
            return msg;
        }


        String tvAndress = mTvSelectAddress.getText().toString().trim();
        if (JStringKit.isEmpty(tvAndress)) {
            msg = "地址不能空";
            return msg;
        }

        String code = mEtCode.getText().toString().trim();
        if (JStringKit.isEmpty(code)) {
            msg = "邮编不能空";
            return msg;
        }
        if (!IsNumUtil.isZipNO(code)) {
            msg = "请输入正确的邮编";
            return msg;
        }
        mAddressData.setZip_code(code);


        String address = mEtAddress.getText().toString().trim();
        if (JStringKit.isEmpty(address)) {
            msg = "详细地址不能空";
            return msg;
        }
        mAddressData.setAddress(address);


        return msg;
    }

    /**
     * Both a submitted new address and an edited one simply close the screen; any other type is
     * ignored.
     */
    @Override
    public void loadSuccess(Object object, Type type) {
        switch (type) {
            case SUBMIT_ADDRESS:
                finish();
                break;
            case EDIT_ADDRESS:

                finish();
                break;
            default:
                break;
        }


    }

    @Override
    public void loadFail(Type type) {

    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }
}
