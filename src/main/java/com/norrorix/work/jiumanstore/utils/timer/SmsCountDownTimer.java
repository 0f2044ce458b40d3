/*
 * Disables the get-code button at construction and rewrites its label on each tick. When the
 * countdown ends it restores the original label and re-enables the button. The constructor
 * captures the label's current text, so the TextView must already show the text to restore.
 */
package com.norrorix.work.jiumanstore.utils.timer;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时
 */
public class SmsCountDownTimer extends CountDownTimer {

    private TextView textView;
    private LinearLayout button;
    private Activity activity;
    private CharSequence text;

    public SmsCountDownTimer(long millisInFuture, long countDownInterval, TextView textView, LinearLayout button, Activity activity) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.button = button;
        this.activity = activity;
        this.text = textView.getText();
        button.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Stops once the activity is finishing so no views are updated; after cancel,
        // CountDownTimer does not call onFinish.
        if (activity.isFinishing()) {
            cancel();
            return;
        }
        // Integer division truncates; for example, 59,800 ms left shows 59.
        textView.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        textView.setText(text);
        button.setEnabled(true);
    }
}
