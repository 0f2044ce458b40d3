/*
 * Single-method callback that hands over the share content along with a share id and a position.
 */
package com.norrorix.work.jiumanstore.utils.listener;

/**
 * 分享内容取得后的回调：打开分享
 */
public interface ShareDialogListener {

    void onShare(String title, String summary, String targetUrl, String imageUrl, int shareId, int position);
}
