/*
 * Shows one reward item, fetched by the "goods_id" intent extra, with its picture, name, point
 * cost and exchange text. The result is kept in bean and shown by fillData. The exchange button
 * compares the balance passed in as "userscore" with the item's cost, and only when the balance is
 * enough does it open ShoppingActivity with the item data.
 */
package com.melberix.yuntie.ui.score.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.Goods;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.utils.DisplayUtil;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.utils.YTImageLoader;

public class ScoreDetailsActivity extends BaseActivity {

    private ImageView iv_goods_details;
    private TextView tv_goods_name;
    private TextView tv_goods_score;
    private TextView tv_goods_introduce;
    private Button btn_goods_exchange;
    private String goodsId=null;
    /**
     * Stays null until the detail request succeeds, so pressing exchange before then does nothing.
     */
    private Goods.DataBean.ListBean bean;
    /**
     * Balance as a string from the caller; when empty or missing it counts as 0 in the exchange
     * check.
     */
    private String userscore;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_score_details, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("积分商城");
        setLeftDrawable(R.drawable.selector_back);
        goodsId=getIntent().getStringExtra("goods_id");
        userscore=getIntent().getStringExtra("userscore");
        iv_goods_details=(ImageView)findViewById(R.id.iv_goods_details);
        tv_goods_name=(TextView)findViewById(R.id.tv_goods_name);
        tv_goods_score=(TextView)findViewById(R.id.tv_goods_score);
        tv_goods_introduce=(TextView)findViewById(R.id.tv_goods_introduce);
        btn_goods_exchange=(Button)findViewById(R.id.btn_goods_exchange);
        btn_goods_exchange.setOnClickListener(this);
        ViewGroup.LayoutParams params=iv_goods_details.getLayoutParams();
        // Keeps the picture at the 750:600 aspect ratio across the full screen width. For example,
        // a 1080 px wide screen gives 1080*600/750 = 864 px high. The multiplication comes first
        // so integer division does not truncate the ratio to 0.
        params.width= DisplayUtil.getScreenW(this);
        params.height=params.width*600/750;
        iv_goods_details.setLayoutParams(params);
        // Without an id the screen only shows a toast and no request is made, so the views stay
        // empty.
        if(goodsId==null){
            Toast.makeText(this,"选择的商品id不存在",Toast.LENGTH_SHORT).show();
        }else{
            HttpManager.getInstance().get(this, "https://api.score-mall.example/v3/scoregoods/info/id/"+goodsId, new IJSONCallback() {
                @Override
                public void onSuccess(Object json) {
                    // The response is parsed into Goods.DataBean.ListBean, the class passed as the
                    // last argument; the item fields themselves are read through its getData().
                    bean=(Goods.DataBean.ListBean)json;
                    if(bean!=null){
                        fillData(bean);

                    }
                }

                @Override
                public void onFailure(int errorCode, String desc) {
                    ToastUtils.makeText(mContext, desc);
                }
            }, Goods.DataBean.ListBean.class);
        }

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
        switch (v.getId()){
            case R.id.btn_goods_exchange:
                if(bean!=null){
                    int score=0;
                    if (!TextUtils.isEmpty(userscore)) {
                        score=Integer.parseInt(userscore);
                    }
                    // Both values are parsed as integers. For example, a balance of "50" against
                    // an item costing "80" shows the insufficient-points toast and returns without
                    // opening the order screen.
                    if(score< Integer.parseInt(bean.getData().getScore())){
                        ToastUtils.makeText(mContext, "您积分不足，不能兑换");
                        return;
                    }
                    Intent mallIntent=new Intent(this,ShoppingActivity.class);
                    mallIntent.putExtra("goods",bean.getData());
                    startActivity(mallIntent);
                }

                break;
        }
    }

    private void fillData(Goods.DataBean.ListBean bean){
        tv_goods_name.setText(bean.getData().getName());
        tv_goods_score.setText(bean.getData().getScore());
        tv_goods_introduce.setText(bean.getData().getExchange_intro());
        YTImageLoader.display(mContext,iv_goods_details,bean.getData().getPicture());
    }
}
