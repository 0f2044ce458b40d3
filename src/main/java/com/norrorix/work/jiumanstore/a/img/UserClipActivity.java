/*
 * Lets the user crop a picked image file and saves the crop as a 300×300 PNG. start passes the
 * source path in the intent. initView reads it and picks the output file from a stored image type,
 * and loadImage decodes the source into the ClipImageView. Tapping the crop button runs
 * uploadHead. Its task clips on the UI thread, scales and writes the file in the background, and
 * then finishes this screen and the image pickers that are still open.
 */
package com.norrorix.work.jiumanstore.a.img;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.user.UserAmendActivity;
import com.norrorix.work.jiumanstore.a.user.UserPerfectActivity;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.PreferenceHelper;
import com.norrorix.work.jiumanstore.utils.file.FileUtil;
import com.norrorix.work.jiumanstore.utils.image.ImageOptions;
import com.norrorix.work.jiumanstore.view.imageview.ClipImageView;

import java.io.File;

/**
 * The four path and file fields are set once in initView and read by the loader and the crop task,
 * which share clipBitmap and loadingDialog through the activity.
 */
public class UserClipActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backView, operateView;
    private TextView titleText, operateText;
    private ClipImageView clipImageView;
    private String filePath = "", savePath = "";
    private File imageFile;
    private WaitDialog loadingDialog;
    private int imageType;
    private DisplayImageOptions displayOptions;
    private Bitmap clipBitmap = null;


    /**
     * The caller passes a file system path, not a URI; loadImage wraps it with the file scheme
     * itself.
     */
    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, UserClipActivity.class);
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_clip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadImage reads filePath, displayOptions, operateView and clipImageView, so the init
        // methods must have set them during super.onCreate before this call.
        loadImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
        filePath = getIntent().getStringExtra("filePath");
        // The stored type picks the output file name; only values 0 to 3 assign a path, and any
        // other value keeps the field's initial value.
        imageType = PreferenceHelper.getInstance().getInt(UserClipActivity.this, "Norrorix_SingleImg", 0);
        switch (imageType) {
            case 0:
                savePath = FileUtil.getInstance().getSaveDir(this) + "headimage.png";
                break;
            case 1:
                savePath = FileUtil.getInstance().getSaveDir(this) + "school_head.png";
                break;
            case 2:
                savePath = FileUtil.getInstance().getSaveDir(this) + "school_cover.png";
                break;
            case 3:
                savePath = FileUtil.getInstance().getSaveDir(this) + "lesson_cover.png";
                break;
        }
        imageFile = new File(savePath);
        displayOptions = ImageOptions.getInstance().buildOptions(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public void initData() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_picture_clip_str);
        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        operateText = (TextView) findViewById(R.id.operate_text);
        operateText.setText(R.string.jm_clip_str);
        clipImageView = (ClipImageView) findViewById(R.id.clip_img);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        operateView.setOnClickListener(this);
    }

    private void loadImage() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Leaves 30 dp on each side; for example, a 1080 px screen at density 3 gives 1080 − 180 =
        // 900, so a 900×900 target size is requested.
        int width = (int) (dm.widthPixels - 60 * dm.density);
        ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(filePath), new ImageSize(
                width, width), displayOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // The crop button is only made visible here, so a failed decode leaves nothing to
                // crop.
                if (loadedImage != null) {
                    operateView.setVisibility(View.VISIBLE);
                    clipImageView.setImageBitmap(loadedImage);
                }
            }

        });
    }

    private void uploadHead() {
        new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                return clipHead(params);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                onClipped(result);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground, so the view is read here and the
                // clipped bitmap is handed to the worker through the clipBitmap field.
                loadingDialog = new WaitDialog(UserClipActivity.this);
                loadingDialog.setMessage(R.string.jm_clip_head_loading_dialog_str);
                loadingDialog.setCancelable(false);
                clipBitmap = clipImageView.clip();
            }

            protected Bitmap clipHead(String... params) {
                Bitmap resultBitmap = null;
                if (clipBitmap != null) {
                    // extractThumbnail center-crops and scales to exactly 300×300, whatever the
                    // size of the clipped area.
                    resultBitmap = ThumbnailUtils.extractThumbnail(clipBitmap, 300, 300);
                    if (resultBitmap != null) {
                        // The file is written before it is handed on, so screens that receive
                        // imageFile get the saved content.
                        FileUtil.getInstance().saveBitmap(resultBitmap, imageFile, 100);
                        // Only type 0, the user avatar, is pushed to other screens; the other
                        // types are saved to disk only.
                        switch (imageType) {
                            case 0:
                                if (UserPerfectActivity.getInstance() != null) {
                                    UserPerfectActivity.getInstance().setAvatarFile(imageFile);
                                }
                                if (UserAmendActivity.getInstance() != null) {
                                    UserAmendActivity.getInstance().setAvatarFile(imageFile);
                                }
                                break;
                        }
                    }
                }
                return resultBitmap;
            }

            protected void onClipped(Bitmap resultBitmap) {
                AppUtils.dispatchCallback(loadingDialog);
                // A null result means either the clip or the thumbnail step produced no bitmap;
                // the user gets an error toast and stays on this screen to try again.
                if (resultBitmap == null) {
                    AppUtils.showToastRes(UserClipActivity.this, R.string.jm_user_head_clip_error_str);
                } else {
                    // The PNG is already on disk, so the scaled bitmap is no longer needed and its
                    // memory is freed at once.
                    resultBitmap.recycle();
                    // Closing the image viewer and category screens, if they are still open, lets
                    // the finish below return straight to the screen that asked for the image.
                    if (ImageShowActivity.getInstance() != null) {
                        ImageShowActivity.getInstance().finish();
                    }
                    if (ImageCategoryActivity.getInstance() != null) {
                        ImageCategoryActivity.getInstance().finish();
                    }
                    UserClipActivity.this.finish();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // The double-click guard stops a fast second tap from starting a second crop task.
        if (!AppUtils.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.operate_view:
                    uploadHead();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        AppUtils.finishWithAnimation(this);
    }
}
