/*
 * Hosts the local image folder list in an ImageListFragment and owns the camera flow started by
 * takePhoto. A static instance, set in initView and cleared in onDestroy, lets other code reach
 * the running activity. start stores the selection mode through DiyInfo before launching. After a
 * successful capture, the photo is registered in the media store and the result is forwarded to
 * the list fragment. In user-cover mode, the photo then goes on to UserClipActivity.
 */
package com.norrorix.work.jiumanstore.a.img;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.DiyInfo;
import com.norrorix.work.jiumanstore.fragment.image.ImageListFragment;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.file.FileUtil;

import java.io.File;

/**
 * 本地图片文件夹列表（第一项为拍照）
 */
public class ImageCategoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Non-null only between initView and onDestroy, so callers of getInstance must check for null.
     */
    private static ImageCategoryActivity instance = null;
    private RelativeLayout backView;
    /**
     * Replaced by each takePhoto call and read back in onActivityResult to get the photo's path.
     */
    private File photoFile; // 拍照保存的文件

    public static ImageCategoryActivity getInstance() {
        return instance;
    }

    /**
     * switchType 决定图片的选择方式（见 DiyInfo），ImageGridAdapter 和拍照后的处理读取它
     */
    public static void start(Context context, int switchType) {
        // Stored before the activity starts, so the value is in place when the list and
        // onActivityResult read it.
        DiyInfo.setmSwitchType(context, switchType);
        context.startActivity(new Intent(context, ImageCategoryActivity.class));
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时 FragmentManager 会恢复原来的 Fragment
        if (savedInstanceState == null) {
            // On a fresh start only, so a recreated activity does not stack a second fragment in
            // container_view.
            getSupportFragmentManager().beginTransaction().add(R.id.container_view, new ImageListFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so getInstance does not return a destroyed activity.
        instance = null;
    }

    @Override
    public void initView() {
        instance = this;
    }

    @Override
    public void initData() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
    }

    /**
     * 拍照，结果在 onActivityResult 中处理（请求码 10）
     */
    public void takePhoto() {
        // The file is named by the current time in milliseconds, so shots taken in different
        // milliseconds get distinct files. getSaveDir creates the folder first.
        photoFile = new File(FileUtil.getInstance().getSaveDir(this), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes into photoFile through a content URI from the FileProvider with
        // this authority, which must match the provider declared for the app. The write grant
        // below lets the camera app use that URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.norrorix.work.jiumanstore.fileprovider", photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // 照片登记到媒体库，列表重新读取时数量增加
                ContentValues values = new ContentValues();
                // DATA holds the absolute file path, and DATE_ADDED is in seconds, hence the
                // division of the millisecond clock by 1000.
                values.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // 相机是本 Activity 启动的，结果转给列表 Fragment
            getSupportFragmentManager().findFragmentById(R.id.container_view).onActivityResult(requestCode, resultCode, data);
            // 和 ImageGridAdapter 点击图片一样：1 为裁剪头像
            if (resultCode == RESULT_OK && DiyInfo.getmSwitchType(this) == DiyInfo.CHOOSE_USER_COVER_IMG) {
                UserClipActivity.start(this, photoFile.getAbsolutePath());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that AppUtils.isDoubleClick flags are ignored, so a quick repeat tap does not
        // trigger the action twice.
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
        // The back view and the system back key both close through the same animated finish.
        AppUtils.finishWithAnimation(this);
    }
}
