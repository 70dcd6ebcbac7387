/*
 * Loads the user's nearby-use and treatment-plan lists for a MyAcuView and deletes saved parts.
 * onClick sends the two radio-button ids to the matching load. Each request uses the HttpManager
 * singleton and casts the parsed reply to the bean class passed with it. After a successful delete
 * it loads the treatment plan again, so the view gets the updated list through
 * GetTreatmentPlanSuccess and not from the delete itself.
 */
package com.melberix.yuntie.ui.acupuncture.presenter;

import android.content.Context;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseBean;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.acupuncture.view.MyAcuView;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class MyAcuPresenterImpl implements MyAcuPresenter {
    private Context context;
    private MyAcuView myAcuView;

    public MyAcuPresenterImpl(Context context, MyAcuView myAcuView) {
        this.context = context;
        this.myAcuView = myAcuView;
    }

    @Override
    public void onClick(int id) {
        // Any other id is ignored, so a new tab needs its own case here.
        switch (id) {
            case R.id.rb_myAcu_TailorPlan:
                //理疗方案
                GetTreatmentPlan();
                break;
            case R.id.rb_myAcu_NearUse:
                //附近穴位
                GetNearByAcu();
                break;
            default:
                break;
        }
    }

    @Override
    public void GetNearByAcu() {

        HttpManager.getInstance().get(context,
                "https://api.acuserver.example/v3/membertherapy/index", new IJSONCallback() {
                    @Override
                    public void onSuccess(Object json) {
                        AcuLibraryBean acuBean = (AcuLibraryBean) json;
                        // A status other than 1 calls neither view method.
                        if (acuBean.getStatus() == 1) {
                            myAcuView.nearbyAcuSuccess(acuBean.getData());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String desc) {
                        // The view gets no error text; desc is dropped, unlike in DeleteAcu's
                        // failure path.
                        myAcuView.getFail();
                    }
                }, AcuLibraryBean.class);


    }

    @Override
    public void GetTreatmentPlan() {

        HttpManager.getInstance().get(context,
                "https://api.acuserver.example/v3/memberparts/my", new IJSONCallback() {
                    @Override
                    public void onSuccess(Object json) {
                        AcuLibraryBean acuBean = (AcuLibraryBean) json;
                        // As in GetNearByAcu, a status other than 1 leaves the view untouched.
                        if (acuBean.getStatus() == 1) {
                            myAcuView.GetTreatmentPlanSuccess(acuBean.getData());

                        }


                    }

                    @Override
                    public void onFailure(int errorCode, String desc) {
                        myAcuView.getFail();
                    }
                }, AcuLibraryBean.class);


    }

    @Override
    public void DeleteAcu(int partid) {

        Map<String, String> map = new HashMap<>();
        // The int id is sent as decimal text; for example, 42 becomes "42".
        map.put("id", "" + partid);
        HttpManager.getInstance().post(context,
                "https://api.acuserver.example/v3/memberparts/del", true, map, new IJSONCallback() {
                    @Override
                    public void onSuccess(Object json) {
                        BaseBean acuModel = (BaseBean) json;
                        if (acuModel.getStatus() == 1) {
                            // Reloads the plan list so the deleted part disappears; the toast
                            // comes right after the reload request is made.
                            GetTreatmentPlan();
                            ToastUtils.makeText(context, "删除成功");


                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String desc) {
                        // A failure only shows the server's text, and the view is not told.
                        ToastUtils.makeText(context, desc);

                    }
                }, BaseBean.class);
    }


}
