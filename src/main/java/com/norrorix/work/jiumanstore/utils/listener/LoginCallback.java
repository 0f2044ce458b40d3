/*
 * Two outcomes: a UserInfo on success, or a message string on failure.
 */
package com.norrorix.work.jiumanstore.utils.listener;

import com.norrorix.work.jiumanstore.bean.UserInfo;

/**
 * 登录结果回调
 */
public interface LoginCallback {

    void onLoginSucceeded(UserInfo userInfo);

    void onLoginFailed(String message);
}
