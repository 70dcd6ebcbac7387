/*
 * Lets the user pick a body part from images split across two layouts, face and back, only one of
 * which is visible at a time; the stored part id or a horizontal swipe decides which. On start it
 * reads a part id and view position from DeviceData for the address stored under
 * device_bt_address, or from SPUtil when DeviceData has no part for it. It then shows the matching
 * side, highlights that part and passes the same pair to the presenter before asking it for part
 * data. Taps go to the presenter by view id, and selectPart highlights one image and stores its
 * label.
 */
package com.melberix.yuntie.ui.parts;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bt.data.DeviceData;
import com.melberix.yuntie.ui.parts.presenter.PartTreatmentPresentImpl;
import com.melberix.yuntie.ui.parts.view.PartsTreatmentView;
import com.melberix.yuntie.ui.person.widget.ToleranceProblemActivity;
import com.melberix.yuntie.utils.SPUtil;

public class PartsActivity extends BaseActivity implements PartsTreatmentView{

    private PartTreatmentPresentImpl presenter;
    /**
     * Intent extra key for the boolean read into type; a caller that sets it true makes this
     * screen close after one tap, and close ToleranceProblemActivity.context as well on back.
     */
    public  static String TYPE="type";
    private LinearLayout layout_part_face,layout_part_back;
    /**
     * One image per selectable part, matched to R.id.part_N; there is no part21 field or case, so
     * position "21" highlights nothing in selectPart.
     */
    private ImageView tb_part_face,tb_part_back,
            part0,part1,part2,part3,part4,part5,part6,part7,
            part8,part9,part10,part11,part12,part13,part14,
            part15,part16,part17,part18,part19,part20,part22,part23;
    private TextView tv_check_part;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used by onTouchEvent to measure a swipe.
     */
    private int lastX, lastY;
    /**
     * Copied from the TYPE extra and given to the presenter; when true, a part tap finishes this
     * activity after the presenter handles it, and the left button or back also finishes the
     * activity held in ToleranceProblemActivity.context.
     */
    private boolean type=false;
    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // Inflated with a null parent, so the inflater applies no layout params from the root of
        // activity_parts.
        return LayoutInflater.from(this).inflate(R.layout.activity_parts, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("部位");
        setLeftDrawable(R.drawable.selector_back);
        // getBooleanExtra returns false when the extra is absent, so a plain launch keeps type
        // false.
        if(getIntent()!=null){
            type=getIntent().getBooleanExtra(TYPE,false);
        }
        presenter=new PartTreatmentPresentImpl(this,this,type);
        layout_part_face=(LinearLayout)findViewById(R.id.layout_part_face);
        layout_part_back=(LinearLayout)findViewById(R.id.layout_part_back);
        tb_part_face=(ImageView)findViewById(R.id.tb_part_face);
        tb_part_back=(ImageView)findViewById(R.id.tb_part_back);
        tv_check_part=(TextView)findViewById(R.id.tv_check_part);
        part0=(ImageView)findViewById(R.id.part_0);
        part1=(ImageView)findViewById(R.id.part_1);
        part2=(ImageView)findViewById(R.id.part_2);
        part3=(ImageView)findViewById(R.id.part_3);
        part5=(ImageView)findViewById(R.id.part_5);
        part4=(ImageView)findViewById(R.id.part_4);
        part6=(ImageView)findViewById(R.id.part_6);
        part8=(ImageView)findViewById(R.id.part_8);
        part7=(ImageView)findViewById(R.id.part_7);
        part10=(ImageView)findViewById(R.id.part_10);
        part11=(ImageView)findViewById(R.id.part_11);
        part9=(ImageView)findViewById(R.id.part_9);
        part12=(ImageView)findViewById(R.id.part_12);
        part13=(ImageView)findViewById(R.id.part_13);
        part14=(ImageView)findViewById(R.id.part_14);
        part15=(ImageView)findViewById(R.id.part_15);
        part16=(ImageView)findViewById(R.id.part_16);
        part17=(ImageView)findViewById(R.id.part_17);
        part18=(ImageView)findViewById(R.id.part_18);
        part19=(ImageView)findViewById(R.id.part_19);
        part20=(ImageView)findViewById(R.id.part_20);
        part22=(ImageView)findViewById(R.id.part_22);
        part23=(ImageView)findViewById(R.id.part_23);
        // Starts with the face icon shown and the back icon hidden; initData later calls
        // showFaceOrBack, which may switch both.
        tb_part_back.setImageResource(R.drawable.part_bottom_hide);
        tb_part_face.setImageResource(R.drawable.part_bottom_show);
        initListener();
    }
    /**
     * DeviceData wins when it holds a part for the stored address; otherwise the SPUtil keys
     * part_id and part_view_position are used, and both default to null. The side is shown first,
     * then this view highlights the part, then the presenter receives the same position and id,
     * and only after that is part data requested.
     */
    protected void initData() {
        super.initData();
        String id="";
        String position="";
        if(DeviceData.getInstance(this).getPart(SPUtil.getString(this, "device_bt_address", ""))==null){
            id=SPUtil.getString(this, "part_id",null);
            position=SPUtil.getString(this, "part_view_position",null);
        }else {
            id= DeviceData.getInstance(this).getPartId(SPUtil.getString(this, "device_bt_address", ""));
            position=DeviceData.getInstance(this).getPartViewId(SPUtil.getString(this, "device_bt_address", ""));
        }
        showFaceOrBack(id);
        selectPart(position,id);
        presenter.selectPart(position,id);
        presenter.onRequestPartData();

    }
    /**
     * Shows the face layout for ids "19", "6", "7" and "10", and for a null or empty id; any other
     * id shows the back layout. Example: id "12" hides the face layout and marks the back icon
     * shown. Each branch sets both layouts and both icons together so they stay in step.
     */
    private void showFaceOrBack(String id){
        if(id!=null&&id!=""){
            if(id.equals("19")||id.equals("6")||id.equals("7")||id.equals("10")||id.equals("")){
                layout_part_face.setVisibility(View.VISIBLE);
                layout_part_back.setVisibility(View.GONE);
                tb_part_face.setImageResource(R.drawable.part_bottom_show);
                tb_part_back.setImageResource(R.drawable.part_bottom_hide);
            }else {
                layout_part_face.setVisibility(View.GONE);
                layout_part_back.setVisibility(View.VISIBLE);
                tb_part_back.setImageResource(R.drawable.part_bottom_show);
                tb_part_face.setImageResource(R.drawable.part_bottom_hide);
            }

        }else {
            layout_part_face.setVisibility(View.VISIBLE);
            layout_part_back.setVisibility(View.GONE);
            tb_part_face.setImageResource(R.drawable.part_bottom_show);
            tb_part_back.setImageResource(R.drawable.part_bottom_hide);
        }
    }
    /**
     * Registers this activity as the listener for every part image, so all taps arrive in onClick;
     * a new part image must be added here, in clearPart and in selectPart's switch.
     */
    private void initListener() {
        part0.setOnClickListener(this);
        part1.setOnClickListener(this);
        part2.setOnClickListener(this);
        part3.setOnClickListener(this);
        part4.setOnClickListener(this);
        part5.setOnClickListener(this);
        part6.setOnClickListener(this);
        part7.setOnClickListener(this);
        part8.setOnClickListener(this);
        part9.setOnClickListener(this);
        part10.setOnClickListener(this);
        part11.setOnClickListener(this);
        part12.setOnClickListener(this);
        part13.setOnClickListener(this);
        part14.setOnClickListener(this);
        part15.setOnClickListener(this);
        part16.setOnClickListener(this);
        part17.setOnClickListener(this);
        part18.setOnClickListener(this);
        part19.setOnClickListener(this);
        part20.setOnClickListener(this);
        part22.setOnClickListener(this);
        part23.setOnClickListener(this);
    }
    /**
     * Every part image lands here; the presenter maps the view id to a part, and in type mode the
     * screen closes right after the presenter has handled the tap.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        presenter.onClick(v.getId());
        if(type){
            finish();
        }
    }
    /**
     * The left title button acts like back: in type mode the activity held in
     * ToleranceProblemActivity.context is finished first, then this one.
     */
    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        if(type){
            ToleranceProblemActivity.context.finish();
        }
        finish();
    }
    /**
     * Resets all 23 part images to part_normal so that selectPart leaves at most one of them
     * highlighted.
     */
    public void clearPart(){
        part0.setImageResource(R.mipmap.part_normal);
        part1.setImageResource(R.mipmap.part_normal);
        part2.setImageResource(R.mipmap.part_normal);
        part3.setImageResource(R.mipmap.part_normal);
        part4.setImageResource(R.mipmap.part_normal);
        part5.setImageResource(R.mipmap.part_normal);
        part6.setImageResource(R.mipmap.part_normal);
        part7.setImageResource(R.mipmap.part_normal);
        part8.setImageResource(R.mipmap.part_normal);
        part9.setImageResource(R.mipmap.part_normal);
        part10.setImageResource(R.mipmap.part_normal);
        part11.setImageResource(R.mipmap.part_normal);
        part12.setImageResource(R.mipmap.part_normal);
        part13.setImageResource(R.mipmap.part_normal);
        part14.setImageResource(R.mipmap.part_normal);
        part15.setImageResource(R.mipmap.part_normal);
        part16.setImageResource(R.mipmap.part_normal);
        part17.setImageResource(R.mipmap.part_normal);
        part18.setImageResource(R.mipmap.part_normal);
        part19.setImageResource(R.mipmap.part_normal);
        part20.setImageResource(R.mipmap.part_normal);
        part22.setImageResource(R.mipmap.part_normal);
        part23.setImageResource(R.mipmap.part_normal);
    }

    /**
     * Highlights the image whose number equals position and sets the label to that part's name;
     * several positions share a name, e.g. "1" and "2" both give "手". A null position only clears
     * the highlights and leaves the label and the stored name as they were. For a position with no
     * case, all images stay normal and the previous label text is saved again.
     */
    @Override
    public void selectPart(String position,String id) {
        clearPart();
        if (position!=null){
            switch (position){
                case "0":
                    part0.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("腹部");
                    break;
                case "1":
                    part1.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("手");
                    break;
                case "2":
                    part2.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("手");
                    break;
                case "3":
                    part3.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("手腕");
                    break;
                case "4":
                    part4.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("手腕");
                    break;
                case "5":
                    part5.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("膝盖");
                    break;
                case "6":
                    part6.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("膝盖");
                    break;
                case "7":
                    part7.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("颈椎");
                    break;
                case "8":
                    part8.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("肩");
                    break;
                case "9":
                    part9.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("肩");
                    break;
                case "10":
                    part10.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("中/上背");
                    break;
                case "11":
                    part11.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("下背");
                    break;
                case "12":
                    part12.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("腰");
                    break;
                case "13":
                    part13.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("肘");
                    break;
                case "14":
                    part14.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("肘");
                    break;
                case "15":
                    part15.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("臀");
                    break;
                case "16":
                    part16.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("臀");
                    break;
                case "17":
                    part17.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("踝关节");
                    break;
                case "18":
                    part18.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("四头肌");
                    break;
                case "19":
                    part19.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("踝关节");
                    break;
                case "20":
                    part20.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("四头肌");
                    break;
                case "22":
                    part22.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("脚");
                    break;
                case "23":
                    part23.setImageResource(R.mipmap.part_selected);
                    tv_check_part.setText("脚");
                    break;
            }
            // The label text, not the position, is what gets stored: it is written to SPUtil under
            // part_name and read straight back as the value given to DeviceData.changeParts.
            // Example: position "17" stores "踝关节", the same value as position "19".
            SPUtil.putString(mContext,"part_name",tv_check_part.getText().toString());
            DeviceData.getInstance(this).changeParts(SPUtil.getString(mContext,"part_name",""));
        }
    }

    /**
     * Receives touches that no child view consumed; only the horizontal distance between down and
     * up counts. Example: down at x=400 and up at x=260 gives dx=-140, which toggles the side; up
     * at x=330 gives dx=-70 and does nothing. The event is still passed to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                int dx = (int) event.getRawX() - lastX;
                // The 120 threshold is in raw pixels, so the finger travel it needs on screen
                // depends on the display density.
                if (dx >=120||dx<=-120) {
                    setHideOrShow();
                }
                break;
        }


        return super.onTouchEvent(event);
    }
    /**
     * Takes the face layout's visibility as the current state and flips both layouts and both
     * icons at once.
     */
    public void  setHideOrShow(){
        if(layout_part_face.getVisibility()==View.VISIBLE){
            tb_part_back.setImageResource(R.drawable.part_bottom_show);
            tb_part_face.setImageResource(R.drawable.part_bottom_hide);
            layout_part_back.setVisibility(View.VISIBLE);
            layout_part_face.setVisibility(View.GONE);
        }else {
            tb_part_back.setImageResource(R.drawable.part_bottom_hide);
            tb_part_face.setImageResource(R.drawable.part_bottom_show);
            layout_part_back.setVisibility(View.GONE);
            layout_part_face.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The back key finishes this activity, and in type mode ToleranceProblemActivity.context
     * first; the event is still passed to super, so the default back handling runs as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            if(type){
                ToleranceProblemActivity.context.finish();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The presenter is told of the teardown only after super.onDestroy() has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestory();
    }




}
