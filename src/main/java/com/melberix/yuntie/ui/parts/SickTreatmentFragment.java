/*
 * Shows diseases as an expandable list of groups and lets the user pick one, keeping the choice in
 * SPUtil under sick_id and sick_name. initData attaches an adapter on empty lists and asks
 * SickTreatmentPresenter for the list; the presenter answers through the SickTreatmentView
 * callbacks, and on success the loaded lists replace the fields and the adapter is refreshed. When
 * no disease is stored yet, the first child of the first group is picked automatically. Picking a
 * disease that has advice strings opens a DiseaseDialog with them.
 */
package com.melberix.yuntie.ui.parts;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseFragment;
import com.melberix.yuntie.bean.SickListModel;
import com.melberix.yuntie.ui.parts.adapter.SickListAdapter;
import com.melberix.yuntie.ui.parts.presenter.SickTreatmentPresenter;
import com.melberix.yuntie.ui.parts.view.SickTreatmentView;
import com.melberix.yuntie.utils.DiseaseDialog;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SickTreatmentFragment extends BaseFragment implements SickTreatmentView {

    private static final String TAG = "SickTreatmentFragment";
    private ExpandableListView expandablelistview;
    private SickListAdapter mAdapter;
    private List<String> groupList;
    /**
     * Children per group, indexed like groupList; the click handler reads it by group and child
     * position, so it must match what the adapter shows.
     */
    private List<List<SickListModel.DataBean.DiseaseBean>> childList;

    private SickTreatmentPresenter mPresenter;
    private TextView tvSickName,tv_sick_command;

    /**
     * Attaches an empty argument Bundle; the fragment reads no arguments.
     */
    public static SickTreatmentFragment newInstance() {
        Bundle args = new Bundle();
        SickTreatmentFragment fragment = new SickTreatmentFragment();
        fragment.setArguments(args);
        return fragment;
    }
    private DiseaseDialog dialog;

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sick_treatment, container, false);
    }

    @Override
    public void initView() {
        super.initView();
        // Status bar padding is adjusted before the title and views are set up.
        resetFragmentView();
        setTitle("疾病");
        tvSickName= (TextView) getView().findViewById(R.id.tv_sick_name);
        tv_sick_command= (TextView) getView().findViewById(R.id.tv_sick_command);
        expandablelistview = (ExpandableListView) getView().findViewById(R.id.expandablelistview);
        dialog=new DiseaseDialog(getActivity());
        // Saves the chosen id and name, updates both labels, shows advice if there is any, and
        // returns true so the list treats the click as handled.
        expandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                SickListModel.DataBean.DiseaseBean selectSick = childList.get(groupPosition).get(childPosition);
                LogUtil.i(TAG, "id :::: " + selectSick.getId() + " , name :::: " + selectSick.getName());
                SPUtil.putString(getActivity(),"sick_id",selectSick.getId());
                SPUtil.putString(getActivity(),"sick_name",selectSick.getName());
                tv_sick_command.setText("您当前选择的疾病为:");
                tvSickName.setText(selectSick.getName());
                LogUtil.e("tag","name:"+selectSick.getName());
                String[] img=selectSick.getAdvise();
                if(img!=null&&img.length>0){
                    dialog.createDialog(img);
                }
                // Passes the same lists back to the adapter so the list redraws after a selection.
                mAdapter.refreshData(groupList,childList);
                return true;
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // The lists start empty so the adapter can be attached before the presenter answers; this
        // needs initView to have found expandablelistview and the labels first.
        groupList = new ArrayList<>();
        childList = new ArrayList<>();
        mAdapter = new SickListAdapter(getActivity(), groupList, childList);
        expandablelistview.setAdapter(mAdapter);
        String name=SPUtil.getString(getActivity(), "sick_name", "");
        tvSickName.setText(name);
        // SPUtil's default here is "", but null is checked too; an empty name leaves the prompt
        // "请选择疾病".
        if(name==null||name.length()==0){
            tv_sick_command.setText("请选择疾病");
        }
        mPresenter = new SickTreatmentPresenter(getActivity(), this);
        mPresenter.getSickList();
    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    /**
     * Swaps to the empty view in its network-error state; onReloadClick below asks the presenter
     * again.
     */
    @Override
    public void showNoNetwork() {
        showLoadEmptyView();
        setLoadEmptyNetErr();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        mPresenter.getSickList();
    }

    @Override
    public void onLoadSickListSuccess(List<String> groupList, List<List<SickListModel.DataBean.DiseaseBean>> childList) {
        hideLoadEmptyView();
        this.groupList = groupList;
        this.childList = childList;
        // Auto-selection runs only when sick_id is missing or stored as "0", and it needs the
        // first group to have at least one child. Example: with nothing stored and a first group
        // holding diseases A and B, A's id and name are stored and A's advice is shown.
        if("0".equals(SPUtil.getString(getActivity(), "sick_id", "0"))){
            String id=childList.get(0).get(0).getId();
            String name=childList.get(0).get(0).getName();
            SPUtil.putString(getActivity(),"sick_id",id);
            SPUtil.putString(getActivity(),"sick_name",name);
            tv_sick_command.setText("您当前选择的疾病为:");
            tvSickName.setText(name);
            String[] img=childList.get(0).get(0).getAdvise();
            if(img!=null&&img.length>0){
                dialog.createDialog(img);
            }

        }
        mAdapter.refreshData(groupList, childList);

    }

    @Override
    public void onLoadSickListFailure(int errorCode, String desc) {
        ToastUtils.makeText(getActivity(), desc);
    }

    /**
     * 重置Fragment的View，以适配4.4+的状态栏透明属性
     */
    public void resetFragmentView() {
        // Clears any top padding on the first child of the activity's content view and pads this
        // fragment's own view by the status bar height instead, so only the fragment is shifted
        // down. If getView() is still null, only the activity padding is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View contentView = getActivity().findViewById(android.R.id.content);
            if (contentView != null) {
                ViewGroup rootView = (ViewGroup) ((ViewGroup) contentView).getChildAt(0);
                if (rootView.getPaddingTop() != 0) {
                    rootView.setPadding(0, 0, 0, 0);
                }
            }
            if (getView() != null) {
                getView().setPadding(0, getStatusBarHeight(getActivity()), 0, 0);
            }

        }

    }

    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name in the android package and
        // returns it in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }
}
