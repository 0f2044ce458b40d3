/*
 * Shows one folder's images in an ImageShowFragment, with the folder's name as the title. The
 * launching Intent's extras go unchanged to the fragment as its arguments. The activity keeps a
 * static instance, live from initView to onDestroy, and a Handler slot filled through setHandler.
 */
package com.norrorix.work.jiumanstore.a.img;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.fragment.image.ImageShowFragment;
import com.norrorix.work.jiumanstore.utils.AppUtils;

import java.io.File;

/**
 * 显示一个文件夹中的图片（extra "dirPath"，可选 "filePath"）
 */
public class ImageShowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Non-null only while the activity is alive, so getInstance callers must check for null.
     */
    private static ImageShowActivity instance = null;
    private RelativeLayout backView;
    private TextView titleText;
    /**
     * Starts empty, but initView replaces it with the extra, which is null when the Intent has no
     * dirPath. initData needs it non-null to build the title.
     */
    private String dirPath = "";
    private Handler handler; // ImageShowFragment 注册的 Handler

    public static ImageShowActivity getInstance() {
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment 从 arguments 读取 dirPath 和 filePath，所以把 Intent 的 extras 整个交给它
        if (savedInstanceState == null) {
            ImageShowFragment fragment = new ImageShowFragment();
            // When the activity is launched with no extras, the fragment receives null arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container_view, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset so getInstance does not return a destroyed activity.
        instance = null;
    }

    @Override
    public void initView() {
        instance = this;
        // initData reads dirPath for the title, so this assignment must happen before initData
        // runs.
        dirPath = getIntent().getStringExtra("dirPath");
    }

    @Override
    public void initData() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        // File.getName gives the last path segment, for example /sdcard/DCIM/Camera becomes
        // Camera.
        titleText.setText(new File(dirPath).getName());
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!AppUtils.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        AppUtils.finishWithAnimation(this);
    }
}
