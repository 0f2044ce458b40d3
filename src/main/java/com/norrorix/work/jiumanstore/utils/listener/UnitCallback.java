/*
 * Single-method callback carrying two progress counts and a study flag.
 */
package com.norrorix.work.jiumanstore.utils.listener;

/**
 * 学习进度回调
 */
public interface UnitCallback {

    void onStudyProgress(int finishCount, int unlockCount, boolean isStudy);
}
