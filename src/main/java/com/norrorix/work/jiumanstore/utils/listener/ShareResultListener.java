/*
 * WeChatShareHelper and ShareDialog report through this whether a share request went out.
 */
package com.norrorix.work.jiumanstore.utils.listener;

/**
 * 分享请求的结果（请求是否发出）
 */
public interface ShareResultListener {

    void onShareResult(boolean isSuccess);
}
