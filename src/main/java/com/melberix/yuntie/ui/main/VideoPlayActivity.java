/*
 * Plays a bundled raw video full screen, and closes the screen when playback ends, when it fails,
 * or when the back icon is tapped. initView hides the system bars, wires the click, completion and
 * error listeners, and starts playback at once. The completion listener resets the player and
 * calls finish. The error listener only logs the codes and returns false, so the completion path
 * still runs and also finishes the screen.
 */
package com.melberix.yuntie.ui.main;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.utils.LogUtil;

public class VideoPlayActivity extends BaseActivity {

	private ImageView	iv_video_back;
	private Uri			uri;
	private VideoView	vv_connect_info;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(R.layout.activity_video_play, null);
	}

	@Override
	protected void initView() {
		// 隐藏虚拟按键
		this.hideNavigationBar();
		// 隐藏手机上面的状态栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		vv_connect_info = (VideoView) this.findViewById(R.id.vv_connect_info);
		iv_video_back = (ImageView) this.findViewById(R.id.iv_video_back);

		// The activity itself is the click listener, and onClick below handles the back icon.
		iv_video_back.setOnClickListener(this);

		vv_connect_info.setZOrderOnTop(true);
		vv_connect_info.setZOrderMediaOverlay(true);
		// The MediaController gives the user play, pause and seek controls over the VideoView.
		vv_connect_info.setMediaController(new MediaController(this));
		vv_connect_info.setOnCompletionListener(new MyPlayOnCompletionListener());
		vv_connect_info.setOnErrorListener(new MyPlayOnError());
		// 使用本地资源播放
		uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.connect_video);
		// The URI points at the raw resource connect_video inside this app's package, so playback
		// needs no file or network access.
		if (vv_connect_info != null) {
			vv_connect_info.setVideoURI(uri);
			vv_connect_info.start();
		}

	}

	@Override
	public void onClick(View v) {
		// BaseActivity's onClick runs first, and only the back icon is handled here; other ids do
		// nothing.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_video_back:
			finish();
			break;

		default:
			break;
		}
	}

	class MyPlayOnCompletionListener implements MediaPlayer.OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer mp) {
            // The player is detached from the surface and reset to its idle state. The view's
            // holder is then reattached and the VideoView asked to resume, before finish closes
            // the screen.
            mp.setDisplay(null);
            mp.reset();
            mp.setDisplay(vv_connect_info.getHolder());
    		vv_connect_info.resume();
            
			finish();
			LogUtil.e("StreamingMedia", "视频播放完成");
		}
		
	}
	 class MyPlayOnError implements MediaPlayer.OnErrorListener {
		/**
		 * 播放出错时记录错误类型。
		 *
		 * @return false，未处理错误，会继续调用OnCompletionListener
		 */
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtil.i("通知", "播放中出现错误");
			// what gives the general error class. Each recognised value is logged at debug level,
			// and any other value logs nothing.
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				LogUtil.d("StreamingMedia", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				LogUtil.d("StreamingMedia", "MEDIA_ERROR_SERVER_DIED");
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				LogUtil.d("StreamingMedia", "MEDIA_ERROR_UNKNOWN");
				break;
			}
			// extra carries the detail error codes; values not listed log nothing.
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO:
				LogUtil.d("StreamingMedia", "MEDIA_ERROR_IO");
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				LogUtil.d("StreamingMedia", "MEDIA_ERROR_MALFORMED");
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				LogUtil.d("StreamingMedia", "MEDIA_ERROR_TIMED_OUT");
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				LogUtil.d("StreamingMedia", "MEDIA_ERROR_UNSUPPORTED");
				break;
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				LogUtil.d("StreamingMedia", "MEDIA_INFO_BAD_INTERLEAVING");
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				LogUtil.d("StreamingMedia", "MEDIA_INFO_BUFFERING_END");
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				LogUtil.d("StreamingMedia", "MEDIA_INFO_METADATA_UPDATE");
				break;
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				LogUtil.d("StreamingMedia", "MEDIA_INFO_METADATA_UPDATE");
				break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				LogUtil.d("StreamingMedia", "MEDIA_INFO_NOT_SEEKABLE");
				break;
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				LogUtil.d("StreamingMedia", "MEDIA_INFO_UNKNOWN");
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				LogUtil.d("StreamingMedia", "MEDIA_INFO_VIDEO_RENDERING_START");
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				LogUtil.d("StreamingMedia", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
				break;
			}

			// Returning false leaves the error unhandled, so MediaPlayer goes on to call the
			// completion listener and the screen finishes after an error too.
			return false;
		}

	}
}
