/*
 * Shows a pager of recommendation images fetched from the server and lets the user share the
 * selected page to WeChat, with one of two scene arguments, or to QQ. initData finds the title bar
 * and share views and starts the image request. The success callback of that request parses the
 * reply into recommendImage and builds the pager adapter from it. initListener dereferences views
 * that initData looked up, so it has to run after initData. Each share click first asks the server
 * for a spread code for the current page, then shares the returned link and image.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.ui.user.coupon.RecommendPagerAdapter;
import com.norrorix.work.jiumanstore.ui.user.bean.GenerateSpreadCodeBean;
import com.norrorix.work.jiumanstore.ui.user.bean.RecommendImageBean;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.ui.user.share.SpreadCodeRequest;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.ChineseNumberUtils;
import com.norrorix.work.jiumanstore.utils.share.QqShareHelper;
import com.norrorix.work.jiumanstore.utils.share.WeChatShareHelper;
import com.norrorix.work.jiumanstore.utils.listener.ShareResultListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *我的推荐
 */
public class UserRecommendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag made of a fixed prefix plus the runtime simple class name, so a subclass would log
     * under its own name.
     */
    public final String logTag = "trh" + getClass().getSimpleName();

    private Context context;
    /**
     * Set only after a successful image query; setupViewPager hands it to the adapter.
     */
    private RecommendImageBean recommendImage;

    private RelativeLayout backView;
    private TextView titleText;

    //------------------------分享的view-----------------
    private RelativeLayout shareImageLayout; // 图片外围
    private ViewPager shareImagePager;
    private LinearLayout shareLayout;
    private ImageView wechatView;
    private ImageView qqView;
    private ImageView friendView;
    private ImageView weiboView;
    /**
     * Called from initData; the click wiring in initListener dereferences these fields, so they
     * have to be found first.
     */
    private void initShareViews(){
        shareImageLayout = findViewById(R.id.rl_share_image);
        shareImagePager = findViewById(R.id.vp_share_image);
        shareLayout = findViewById(R.id.ll_share);
        wechatView = findViewById(R.id.iv_wechat);
        qqView = findViewById(R.id.iv_qq);
        friendView = findViewById(R.id.iv_friend);
        weiboView = findViewById(R.id.iv_weibo);
    }
    //--------------------------------------------------



    public static void start(Context context){
        // Static entry point: starts this activity from any context, then plays the left-in
        // transition through AppUtils.
        context.startActivity(new Intent(context,UserRecommendActivity.class));
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_recommend;
    }



    @Override
    protected void initView() {
        // Stores the activity as the Context that the request callbacks, toasts and Glide use;
        // loadRecommendImages reads it as soon as initData runs, so it has to be set first.
        context = this;

    }



    @Override
    protected void initData() {

        //titlebar view
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("推荐有奖");

        initShareViews();

        // Starts the asynchronous image query; the pager has no adapter until the reply arrives,
        // so a click before then reads page 0.
        loadRecommendImages();

    }

    //获取图片
    private void loadRecommendImages(){


        // Request body: the user id, a fixed project id, and the c and a values naming the server
        // call (Spread / QuerySpreadImage).
        HashMap<String,String> params = new HashMap<>();
        // Uses the logged-in uid and falls back to the first-login uid when that one is empty;
        // getLoginUid is called twice on the non-empty path.
        params.put("id",AppUtils.getLoginUid(context).isEmpty() ?AppUtils.getFirstLoginUid(context):AppUtils.getLoginUid(context));
        params.put("projectid", "1");
        params.put("c","Spread");
        params.put("a","QuerySpreadImage");

        HttpClient.post()
                .url("http://edu.store.example:8081/indexapp.php")
                .params(params)
                .build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure only shows a toast; the pager stays empty and no retry
                        // is scheduled.
                        AppUtils.showToast(context, "网络存在问题");
                    }

                    @Override
                    public void onResponse(String content) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject!=null){
                                // Both flags must agree: a reply with success true but a code
                                // other than 200 counts as a failure and its msg is shown. A
                                // missing success, code or msg key throws JSONException, which is
                                // only printed.
                                if (jsonObject.getBoolean("success") &&jsonObject.getInt("code")==200) {
                                    // The same reply text is parsed a second time, with fastjson,
                                    // into the bean the adapter consumes.
                                    recommendImage = JSON.parseObject(content,RecommendImageBean.class);
                                    setupViewPager();
                                }else {
                                    AppUtils.showToast(context, jsonObject.getString("msg"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //显示图片
    private void setupViewPager(){
        RecommendPagerAdapter pagerAdapter = new RecommendPagerAdapter(context,recommendImage);
        // 20 dp gap between adjacent pages, converted to pixels.
        shareImagePager.setPageMargin(ChineseNumberUtils.dpToPx(20.0F));
        // Keeps up to three pages on each side of the current one attached instead of recreating
        // them.
        shareImagePager.setOffscreenPageLimit(3);
        shareImagePager.setAdapter(pagerAdapter);
        // The first argument true makes the pager draw its pages in reverse order while the
        // transformer is applied.
        shareImagePager.setPageTransformer(true,new com.e.a.a.c_2());

    }

    @Override
    protected void initListener() {
        // Relies on views found in initData; the back view goes through the same onClick switch as
        // the share icons.
        wechatView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        friendView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.i(logTag, "onClick: ");
        // Zero-based page index, read before the switch so every share branch can use it; it is
        // sent one-based, e.g. the third page (index 2) sends "3".
        int position = shareImagePager.getCurrentItem();
        switch (v.getId()) {
            case R.id.back_view://返回
                onBackPressed();
                break;

            case R.id.iv_wechat://分享到微信

                // Each share branch builds its own SpreadCodeRequest for the page and acts only
                // inside the callback, so sharing waits for the server to return the link and
                // image path.
                SpreadCodeRequest wechatRequest = new SpreadCodeRequest(context, String.valueOf(position+1), new SpreadCodeRequest.SpreadCodeCallback() {
                    @Override
                    public void onResult(String result, boolean success) {
                        if (!success) return; // a lost reply brings the error text, not a bean
                        final GenerateSpreadCodeBean bean = JSON.parseObject(result, GenerateSpreadCodeBean.class);
                        // The image URL is imgprefix plus faceimg. The WeChat share call takes a
                        // decoded Bitmap, so it waits for Glide's onResourceReady. No failure
                        // callback is overridden, so a failed image load shares nothing and shows
                        // no message.
                        Glide.with(context).load(bean.getImgprefix()+bean.getFaceimg()).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                WeChatShareHelper.getInstance().shareToWeChat(context, new ShareResultListener() {
                                    @Override
                                    public void onShareResult(boolean isSuccess) {
                                        // Only failures are reported; a successful share stays
                                        // silent.
                                        if (!isSuccess) AppUtils.showToast(context, "分享出错");
                                    }
                                }, resource, "示例课堂", "", bean.getLink(), 0);
                            }
                        });

                    }
                });
                wechatRequest.requestSpreadCode();

                break;

            case R.id.iv_qq://分享QQ

                SpreadCodeRequest qqRequest = new SpreadCodeRequest(context, String.valueOf(position+1), new SpreadCodeRequest.SpreadCodeCallback() {
                    @Override
                    public void onResult(String result, boolean success) {
                        // Like the two WeChat branches, this one shares only when the
                        // spread-code request reports success.
                        if (success) {
                            final GenerateSpreadCodeBean bean = JSON.parseObject(result, GenerateSpreadCodeBean.class);

                            QqShareHelper qqShareHelper = QqShareHelper.getInstance();
                            // QQ receives the image URL directly, so no Bitmap download happens
                            // here. Complete, error and cancel each get their own toast.
                            qqShareHelper.shareToQq(context, "示例课堂", "", bean.getLink(), bean.getImgprefix()+bean.getFaceimg(), new IUiListener() {
                                @Override
                                public void onComplete(Object response) {
                                    AppUtils.showToast(context, "分享成功");
                                }

                                @Override
                                public void onError(UiError uiError) {
                                    AppUtils.showToast(context, "分享出错");
                                }

                                @Override
                                public void onCancel() {
                                    AppUtils.showToast(context, "分享取消");
                                }
                            });

                        }
                    }
                });
                qqRequest.requestSpreadCode();

                break;

            case R.id.iv_friend:

                SpreadCodeRequest friendRequest = new SpreadCodeRequest(context, String.valueOf(position+1), new SpreadCodeRequest.SpreadCodeCallback() {
                    @Override
                    public void onResult(String result, boolean success) {
                        if (!success) return; // a lost reply brings the error text, not a bean
                        final GenerateSpreadCodeBean bean = JSON.parseObject(result, GenerateSpreadCodeBean.class);
                        Glide.with(context).load(bean.getImgprefix()+bean.getFaceimg()).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {

                                // Same flow as the WeChat branch above; the only difference is the
                                // last argument to shareToWeChat, 1 instead of 0.
                                WeChatShareHelper.getInstance().shareToWeChat(context, new ShareResultListener() {
                                    @Override
                                    public void onShareResult(boolean isSuccess) {
                                        if (!isSuccess) AppUtils.showToast(context, "分享出错");
                                    }
                                }, resource, "示例课堂", "", bean.getLink(), 1);
                            }
                        });

                    }
                });
                friendRequest.requestSpreadCode();

                break;





        }

    }

    //返回键 执行该方法
    @Override
    public void onBackPressed() {
        // Both the back key and the back_view click end up here and finish through
        // AppUtils.finishWithAnimation instead of the default back handling.
        AppUtils.finishWithAnimation(this);
    }


}
