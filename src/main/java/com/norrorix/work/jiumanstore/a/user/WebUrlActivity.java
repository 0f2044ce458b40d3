/*
 * Shows one web page in a ProgressWebView, with the header title and URL taken from Intent extras
 * that start or startForResult put in. onCreate configures the WebView, hooks up downloads, site
 * permission requests and link handling, then loads the URL. Back, from the header button or the
 * system key, walks the page history first. Only at its start does it return result code 1 and
 * finish.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.view.ProgressWebView;

/**
 * 打开网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebUrlActivity extends BaseActivity implements View.OnClickListener {

    private ProgressWebView webView;
    private RelativeLayout backView;

    /**
     * Resolves the title resource to a string before storing it, so initData reads plain text; the
     * caller gets request code 1 back together with the result code 1 set in onBackPressed.
     */
    public static void startForResult(Activity context, int title, String url) {
        Intent starter = new Intent(context, WebUrlActivity.class);
        starter.putExtra("curActivityName", context.getResources().getString(title));
        starter.putExtra("url", url);
        context.startActivityForResult(starter, 1);
        AppUtils.animateLeftIn(context);
    }

    /**
     * Same extras without a result, for callers that are not an Activity.
     */
    public static void start(Context context, int title, String url) {
        Intent starter = new Intent(context, WebUrlActivity.class);
        starter.putExtra("curActivityName", context.getResources().getString(title));
        starter.putExtra("url", url);
        context.startActivity(starter);
        AppUtils.animateLeftIn(context);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_normal_weburl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWebView();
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
    }

    @Override
    public void initData() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        // Reads the title put in by start or startForResult; a missing extra yields null.
        titleText.setText(getIntent().getStringExtra("curActivityName"));
        webView = (ProgressWebView) findViewById(R.id.about_webView);

    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
    }

    /**
     * 初始化WebView设置
     */
    public void initWebView() {

        //初始化设置
        WebSettings settings = webView.getSettings();
        // Precondition: webView must already be set by initData, or getSettings() above throws.
        // LOAD_NO_CACHE fetches every resource from the network, not the WebView cache; UTF-8
        // applies only to pages that declare no charset.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//缓存
        settings.setDefaultTextEncodingName("UTF-8");//设置默认编码
        settings.setJavaScriptEnabled(true);//支持JS环境
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Lets scripts call window.open without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Only http and https downloads go to an external ACTION_VIEW handler; e.g. a
                // blob: or data: URL is ignored and nothing happens.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("NewApi")
            public void onPermissionRequest(final PermissionRequest request) {
                // The dialog lists the requesting origin, then one requested resource per line. OK
                // grants exactly the requested resources; Cancel and dismissing the dialog both
                // deny, so the page gets an answer either way.
                new AlertDialog.Builder(WebUrlActivity.this)
                        .setMessage(request.getOrigin() + "\n" + TextUtils.join("\n", request.getResources()))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request.grant(request.getResources());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request.deny();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                request.deny();
                            }
                        })
                        .show();
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

        });

        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.setWebViewClient(new PlainWebViewClient());
    }

    @Override
    public void onClick(View v) {

        // The header back button goes through onBackPressed, so it also steps back through page
        // history first.
        switch (v.getId()) {
            case R.id.back_view: //返回
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Each call steps back one page; e.g. after following two links, two presses return to the
        // start URL and a third finishes with result 1.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(1, new Intent());
            AppUtils.finishWithAnimation(this);
        }
    }

    /**
     * 链接在当前WebView中打开，表单重新提交时直接重发
     */
    private class PlainWebViewClient extends WebViewClient {

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            // Resends a re-posted form at once, without asking the user.
            resend.sendToTarget();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load the link itself, so navigation stays here and
            // builds the history that onBackPressed walks.
            return false;
        }

    }

}
