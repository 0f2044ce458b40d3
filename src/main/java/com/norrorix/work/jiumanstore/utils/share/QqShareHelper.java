/*
 * Shares an image-and-text link to QQ friends or Qzone through the Tencent SDK. A lazily built
 * singleton holds one Tencent object, created on first use from the app id string resource, and
 * reuses it for every later share. Each share method packs the title, summary, target URL and
 * image into a Bundle and hands the caller's IUiListener to the SDK, which reports the result
 * there.
 */
package com.norrorix.work.jiumanstore.utils.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.norrorix.work.jiumanstore.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * QQ、QQ空间分享
 */
public class QqShareHelper {

    private static QqShareHelper instance;
    private Tencent tencent;

    public static QqShareHelper getInstance() {
        if (instance == null) {
            instance = new QqShareHelper();
        }
        return instance;
    }

    private Tencent getTencent(Context context) {
        if (tencent == null) {
            // The application context is used so the cached Tencent object does not keep the first
            // caller's activity.
            tencent = Tencent.createInstance(context.getString(R.string.share_qq_app_id), context.getApplicationContext());
        }
        return tencent;
    }

    /**
     * 分享到QQ空间（图文）
     */
    public void shareToQzone(Activity activity, String title, String summary, String targetUrl, String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        // Qzone takes the image as a list of URLs, while QQ friends take a single string.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        getTencent(activity).shareToQzone(activity, params, listener);
    }

    /**
     * 分享给QQ好友（图文）
     */
    public void shareToQq(Context context, String title, String summary, String targetUrl, String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException.
        getTencent(context).shareToQQ((Activity) context, params, listener);
    }
}
