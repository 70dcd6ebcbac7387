/*
 * Counts down on a TextView that triggers sending a verification code, keeping it unclickable
 * while the count runs and restoring it on finish.
 */
package com.melberix.yuntie.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TimeCount extends CountDownTimer {

	private TextView tvCode;

	public TimeCount(TextView tv, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		tvCode = tv;
	}

	@Override
	public void onFinish() {
		tvCode.setClickable(true);
		tvCode.setText("重新获取验证码");
	}

	@Override
	public void onTick(long millisUntilFinished) {
		tvCode.setClickable(false);

		// Integer division truncates, so 59999 ms left shows 59. The span colors characters 0–2
		// red, which for 59 covers both digits.
		tvCode.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		Spannable spannable = new SpannableString(tvCode.getText().toString());
		spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvCode.setText(spannable);

	}

}
