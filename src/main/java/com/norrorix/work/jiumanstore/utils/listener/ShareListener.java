/*
 * Single-method callback whose boolean reports the unlock outcome.
 */
package com.norrorix.work.jiumanstore.utils.listener;

/**
 * 分享/解锁后服务器的处理结果
 */
public interface ShareListener {

    void onUnlocked(boolean isSuccess);
}
