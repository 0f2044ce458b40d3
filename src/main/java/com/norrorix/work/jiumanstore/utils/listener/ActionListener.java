/*
 * Single callback taking an int action code and an int value.
 */
package com.norrorix.work.jiumanstore.utils.listener;

/**
 * 按步骤/按操作回调：(操作, 参数)
 */
public interface ActionListener {

    void onAction(int action, int value);
}
