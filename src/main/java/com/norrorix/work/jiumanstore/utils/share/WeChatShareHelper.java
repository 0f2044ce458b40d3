/*
 * Sends a web page link with a title, a description and a thumbnail to WeChat through the open
 * SDK. The singleton keeps one IWXAPI, which is created and registered with the app id from
 * resources on the first share and then reused. The boolean that sendReq returns, telling whether
 * the request was handed off, goes straight to the ShareResultListener. The scene value picks
 * friend chat or Moments, as the class comment says.
 */
package com.norrorix.work.jiumanstore.utils.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.utils.listener.ShareResultListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：scene 0 好友，1 朋友圈
 */
public class WeChatShareHelper {

    private static WeChatShareHelper instance;
    private IWXAPI api;

    public static WeChatShareHelper getInstance() {
        if (instance == null) {
            instance = new WeChatShareHelper();
        }
        return instance;
    }

    /**
     * 分享网页，结果（请求是否发出）交给listener
     */
    public void shareToWeChat(Context context, ShareResultListener listener, Bitmap thumb, String title, String description, String url, int scene) {
        // Creation and registration happen together, once per singleton.
        if (api == null) {
            String appId = context.getString(R.string.share_wechat_app_id);
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
            api.registerApp(appId);
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        // The thumbnail is scaled to 150 by 150 whatever the source aspect ratio, so a non-square
        // image is stretched.
        message.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each request its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // listener must be non-null; it is called synchronously before this method returns.
        listener.onShareResult(api.sendReq(req));
    }
}
