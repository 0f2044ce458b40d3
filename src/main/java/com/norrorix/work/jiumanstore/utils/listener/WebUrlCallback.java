/*
 * Single-method callback that delivers one play URL string.
 */
package com.norrorix.work.jiumanstore.utils.listener;

/**
 * 播放地址回调
 */
public interface WebUrlCallback {

    void onPlayUrl(String url);
}
