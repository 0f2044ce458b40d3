/*
 * Single-method callback; the int position is passed through with the notice.
 */
package com.norrorix.work.jiumanstore.utils.listener;

/**
 * 短信验证码已发送的回调
 */
public interface MessageListener {

    void onSmsSent(int position);
}
