/*
 * Shows one page of the guide: the image whose resource id arrives in the "data" argument. Only
 * the page whose "postion" argument is 3 shows the start button. The button opens LoginActivity
 * when no "token" is stored and MainActivity otherwise, then finishes the host activity so that
 * back does not return to the guide.
 */
package com.melberix.yuntie.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.ui.login.LoginActivity;
import com.melberix.yuntie.utils.SPUtil;

/**
 * 描述 引导页fragment
 */
public class GuideFragment extends Fragment {

    /**
     * 图片资源id
     */
    private int bgRes;

    private ImageView imageView;
    private Button btn_start;
    private View mView;
    private int postion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with an argument
        // Bundle; absent int keys read as 0.
        bgRes = getArguments().getInt("data");
        postion = getArguments().getInt("postion");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.guide_view, container, false);
        imageView = (ImageView) mView.findViewById(R.id.image);
        btn_start = (Button) mView.findViewById(R.id.btn_start);
        if (postion == 3) {
            btn_start.setVisibility(View.VISIBLE);
        } else {
            btn_start.setVisibility(View.GONE);
        }
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "" default makes a missing token take the same path as an empty one.
                String Token = SPUtil.getString(getActivity(), "token", "");
                if (Token.equals("")) {
                    //第一次登陆，去登陆界面
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                getActivity().finish();
            }
        });
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image is applied after onCreateView has inflated the layout and found imageView.
        imageView.setImageResource(bgRes);
    }
}
