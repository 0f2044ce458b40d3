/*
 * Puts a horizontal ProgressBar 3dp tall as a child at the top of the WebView, and routes every
 * chrome client through a wrapper that updates the bar.
 */
package com.norrorix.work.jiumanstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView。调用方设置的WebChromeClient被包一层：进度先更新进度条，
 * 页面的权限请求仍交给调用方的client处理。
 */
public class ProgressWebView extends WebView {
    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3dp converted to pixels; for example, density 2.0 gives 6 px.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // AbsoluteLayout params place the bar at x 0, y 0 inside the WebView.
        addView(progressBar, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        // Installs a default client so the progress wrapper runs even if the caller never sets
        // one.
        setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        // The wrapper forwards only progress and permission callbacks to the caller's client,
        // which must be non-null because both overrides call it.
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden at 100 and shown for any lower value, so the next page load brings the
                // bar back.
                progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
                progressBar.setProgress(newProgress);
                client.onProgressChanged(view, newProgress);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                client.onPermissionRequest(request);
            }
        });
    }
}
