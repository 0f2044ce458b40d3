/*
 * Single callback taking an int type and a String result.
 */
package com.norrorix.work.jiumanstore.utils.listener;

/**
 * 结果回调：(类型/位置, 结果)
 */
public interface AvatarCallback {

    void onResult(int type, String result);
}
