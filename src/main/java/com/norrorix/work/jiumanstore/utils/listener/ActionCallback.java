/*
 * Hands over a share's title, summary, target URL and image URL.
 */
package com.norrorix.work.jiumanstore.utils.listener;

/**
 * 分享链接取得后的回调
 */
public interface ActionCallback {

    void onShareUrl(String title, String summary, String targetUrl, String imageUrl);
}
