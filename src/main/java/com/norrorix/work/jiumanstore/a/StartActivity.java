/*
 * Shows a full-screen splash with a skip button and moves to MainActivity after about 2 s or when
 * skip is tapped. onResume schedules jumpHandler with a 2000 ms delayed message, and onPause
 * removes it, so leaving the screen stops the jump and returning restarts the full delay. Both
 * routes run initStorage, start MainActivity and finish. The skip route also cancels the timer and
 * plays the slide-in animation. Back presses are ignored, and an instance launched with
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once.
 */
package com.norrorix.work.jiumanstore.a;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.PreferenceHelper;
import com.norrorix.work.jiumanstore.utils.StoragePath;
import com.norrorix.work.jiumanstore.view.text.CircleTextProgressbar;

import java.io.File;
import java.util.Timer;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private CircleTextProgressbar skipButton;
    private AlphaAnimation fadeInAnimation;
    private Timer countdownTimer;
    private int countdown = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 被带到前台时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Finishing inside onCreate skips onStart and onResume, so no countdown is scheduled
            // for this instance, and the return skips setContentView and setup.
            finish();
            return;
        }

        context = this;
        setContentView(R.layout.activity_start);
        initSdk();
        initSkipButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jumpHandler.removeCallbacksAndMessages(null);
    }

    private void initSdk() {
        // ImageLoader was already initialized in MyApplication.onCreate, which runs before any
        // activity.
        ImageLoader.getInstance().clearMemoryCache();
    }

    private void initSkipButton() {
        skipButton = (CircleTextProgressbar) findViewById(R.id.skip_text);
        skipButton.setOutLineColor(Color.WHITE);
        skipButton.setInCircleColor(Color.WHITE);
        skipButton.setProgressLineWidth(2);
        fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
        fadeInAnimation.setDuration(400L);
        skipButton.setOnClickListener(this);
    }

    /**
     * 初始化存储模块
     */
    private void initStorage() {
        String parentPath;

        // Uses external storage when it is mounted and falls back to the system root directory
        // otherwise; a trailing separator is added so paths can be built by appending names. Also
        // sets the "MainActivity_NeedRefreshPosition" preference to true.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parentPath = Environment.getExternalStorageDirectory().toString() + File.separator;
        } else {
            parentPath = Environment.getRootDirectory().toString() + File.separator;
        }
        StoragePath.setParentPath(this, parentPath);

        PreferenceHelper.getInstance().putBoolean(StartActivity.this, "MainActivity_NeedRefreshPosition", true);
    }

    private static Handler defaultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Built at field initialization on the main thread. Any message triggers the jump, and the
     * what value is not checked.
     */
    private Handler jumpHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            initStorage();
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * 处理倒计时任务
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if(countdown == 1){
                jumpHandler.post(jumpToMain);
            }
        }
    };

    /**
     * 进入主页
     */
    private Runnable jumpToMain = new Runnable() {
        @Override
        public void run() {
            initStorage();

            // 结束倒计时任务
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            Intent intent = new Intent();
            intent.setClass(StartActivity.this, MainActivity.class);
            startActivity(intent);
            AppUtils.animateLeftIn(StartActivity.this);
            finish();
        }
    };

    /**
     * 不允许直接通过返回键退出应用
     */
    @Override
    public void onBackPressed() {
    }

    private void startCountdown() {
        // Clearing first means repeated onResume calls never leave two delayed jumps queued.
        jumpHandler.removeCallbacksAndMessages(null);
        jumpHandler.sendEmptyMessageDelayed(1,2000);
    }

    @Override
    public void onClick(View view) {
        if (!AppUtils.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.skip_text:
                    // Removes the pending delayed message before jumping, so MainActivity is not
                    // started a second time when the 2 s delay expires.
                    jumpHandler.removeCallbacksAndMessages(null);
                    jumpToMain.run();
                    break;
                default:
                    break;
            }
        }
    }

}
