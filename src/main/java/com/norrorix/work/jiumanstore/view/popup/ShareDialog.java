/*
 * Holds the share content and both listeners. A tap dismisses the popup and routes to
 * QqShareHelper for QQ friends or Qzone, or to WeChatShareHelper for WeChat friends (scene 0) or
 * Moments (scene 1). The WeChat paths need a thumbnail bitmap, so they first load imageUrl through
 * Glide and share from the load callback; a failed load reports false to shareResultListener. The
 * QQ paths pass the URL directly and leave the result to uiListener.
 */
package com.norrorix.work.jiumanstore.view.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.base.BasePopupWindow;
import com.norrorix.work.jiumanstore.utils.listener.ShareResultListener;
import com.norrorix.work.jiumanstore.utils.share.QqShareHelper;
import com.norrorix.work.jiumanstore.utils.share.WeChatShareHelper;
import com.tencent.tauth.IUiListener;

/**
 * 分享弹窗：QQ好友、QQ空间、微信好友、朋友圈
 * QQ的结果交给IUiListener，微信的结果交给ShareResultListener
 */
public class ShareDialog extends BasePopupWindow implements View.OnClickListener {

    /**
     * Serves both as the activity the QQ SDK needs and as the lifecycle owner for Glide.with.
     */
    private Activity activity;
    private ShareResultListener shareResultListener;
    private IUiListener uiListener;
    private String title;
    private String summary;
    private String targetUrl;
    private String imageUrl;

    /**
     * @param showFriends 是否显示分享给好友（QQ好友、微信好友）；否则只有QQ空间和朋友圈
     */
    public ShareDialog(Activity activity, ShareResultListener shareResultListener, IUiListener uiListener,
                       String title, String summary, String targetUrl, String imageUrl, boolean showFriends) {
        super();
        this.activity = activity;
        this.shareResultListener = shareResultListener;
        this.uiListener = uiListener;
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        View qqText = view.findViewById(R.id.qq_text);
        View wechatText = view.findViewById(R.id.wechat_text);
        qqText.setOnClickListener(this);
        view.findViewById(R.id.qzone_text).setOnClickListener(this);
        wechatText.setOnClickListener(this);
        view.findViewById(R.id.moments_text).setOnClickListener(this);
        view.findViewById(R.id.cancel_text).setOnClickListener(this);
        // Hiding the friend entries leaves only Qzone, Moments and cancel.
        if (!showFriends) {
            qqText.setVisibility(View.GONE);
            wechatText.setVisibility(View.GONE);
        }
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Lets a touch outside the popup close it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        // Dismisses first on every button, including cancel, which has no case below.
        dismiss();
        switch (v.getId()) {
            case R.id.qq_text:
                // The activity goes in as the context, which QqShareHelper casts to Activity.
                QqShareHelper.getInstance().shareToQq(activity, title, summary, targetUrl, imageUrl, uiListener);
                break;
            case R.id.qzone_text:
                QqShareHelper.getInstance().shareToQzone(activity, title, summary, targetUrl, imageUrl, uiListener);
                break;
            case R.id.wechat_text:
                // Scene values follow WeChatShareHelper: 0 for friend chat, 1 for Moments.
                shareToWeChat(0);
                break;
            case R.id.moments_text:
                shareToWeChat(1);
                break;
        }
    }

    /**
     * 微信要缩略图：先取图片，取不到算分享失败
     */
    private void shareToWeChat(final int scene) {
        // asBitmap makes Glide decode a Bitmap for the thumbnail; the load is asynchronous, so the
        // request goes out later from onResourceReady.
        Glide.with(activity).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // summary becomes the WeChat description and targetUrl the page link; the helper
                // scales the bitmap to 150 by 150.
                WeChatShareHelper.getInstance().shareToWeChat(activity, shareResultListener, resource, title, summary, targetUrl, scene);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed thumbnail load counts as a failed share, and no request reaches WeChat.
                shareResultListener.onShareResult(false);
            }
        });
    }
}
