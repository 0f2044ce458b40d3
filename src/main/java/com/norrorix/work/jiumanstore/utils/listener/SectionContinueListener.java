/*
 * Single-method callback carrying an action type, a section id, a link and the WorkInfo together.
 */
package com.norrorix.work.jiumanstore.utils.listener;

import com.norrorix.work.jiumanstore.bean.WorkInfo;

/**
 * 小节回调：type 0 打开链接，type 1 去解锁
 */
public interface SectionContinueListener {

    void onContinue(int type, int sectionId, String url, WorkInfo workInfo);
}
