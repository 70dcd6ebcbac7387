/*
 * Shows a launch image fading in, can then show a locally stored promo image for a configured
 * number of seconds, and finally opens the guide, login or main screen and closes itself. Control
 * passes from the first fade in onCreate to AnimationStart. AnimationStart either starts a second
 * fade, whose AnimationImpl listener calls skip, or calls skip at once. skip reads shared
 * preferences and the chat client's login state to choose the next screen.
 */
package com.melberix.yuntie.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.hyphenate.chat.EMClient;
import com.melberix.yuntie.R;
import com.melberix.yuntie.ui.login.LoginActivity;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.SDCardUtil;
import com.melberix.yuntie.utils.SPUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 启动页activity
 */
public class SplashActivity extends Activity {

    /**
     * Both listeners use this view: the first fade runs on it, and the promo image and second fade
     * replace its content.
     */
    private ImageView splashImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_splash);


        // On API 21 and above these flags let the layout extend under a transparent status bar, so
        // the image fills the whole screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            //设置系统栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //布局延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        //调用启动页
        splashImageView = (ImageView)findViewById(R.id.splash_img);

        //在这里实现动画
        Animation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(2500);
        // setAnimation, unlike startAnimation, waits until the view is first drawn before the fade
        // starts, so the 0.3-to-1.0 alpha fade plays once the layout appears and lasts 2.5 s.
        splashImageView.setAnimation(animation);
        animation.setAnimationListener(new AnimationStart());
        splashImageView.setImageResource(R.mipmap.splash_bg);
    }

    private class AnimationStart implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            //判断SD中是否有广告页的背景图，并且设置了显示时长
            File file = new File(SDCardUtil.getSplashBgDir()+"/splash_bg.png");
            // The promo step needs both the image file and a positive duration, stored as a string
            // of whole seconds. With the default "0" the flow goes straight to skip.
            int duration = Integer.parseInt(SPUtil.getString(SplashActivity.this, "splash_duration", "0"));
            if(file.exists() && duration > 0){
                //优先使用本地的图片显示
                Picasso.with(SplashActivity.this).load(file).error(R.mipmap.splash_bg).into(splashImageView);
                // Picasso loads the file asynchronously and falls back to the bundled splash image
                // on error, while the second fade runs. For example, a stored "3" gives 3 × 1000 =
                // 3000 ms before skip.
                AlphaAnimation anima = new AlphaAnimation(0.3f, 1.0f);
                anima.setDuration(duration*1000);
                splashImageView.startAnimation(anima);
                //动画结束后执行跳转
                anima.setAnimationListener(new AnimationImpl());
            }else{
                skip();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private class AnimationImpl implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            skip();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * 跳转操作
     */
    private void skip(){

        // The flag defaults to true, so a fresh install with no stored value goes to
        // GuideActivity. The flag is cleared before leaving so that later launches skip the guide.
        boolean isFirstUseApp = SPUtil.getBoolean(SplashActivity.this, "is_first_use_app",true);
        if (isFirstUseApp) { //第一次使用App

            //将第一次使用App变为false
            SPUtil.putBoolean(SplashActivity.this, "is_first_use_app",false);

            Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
            startActivity(intent);

        } else { //不是第一次使用App
        	
        	// A missing token reads as the default value, which counts as not logged in and leads
        	// to LoginActivity.
        	if (SPUtil.getString(SplashActivity.this,"token","").equals("")) {
                //没有登录
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
            	// A stored token alone is not enough. The chat client must also report an earlier
            	// login, otherwise the user is sent to login again.
            	if(EMClient.getInstance().isLoggedInBefore()){
	            	Intent intent = new Intent(SplashActivity.this, MainActivity.class);
	                startActivity(intent);
            	}else{
            		LogUtil.e("tag", "环信没有登录");
            		 Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            		 startActivity(intent);
            	}
            }
        	
            SPUtil.putBoolean(SplashActivity.this, "is_first_use_app",false);

        }
        // Finishing takes the splash off the back stack, so pressing Back on the next screen does
        // not return here.
        finish();
    }
}
