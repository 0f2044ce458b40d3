/*
 * Single callback that hands over the updated UserInfo object.
 */
package com.norrorix.work.jiumanstore.utils.listener;

import com.norrorix.work.jiumanstore.bean.UserInfo;

/**
 * 用户信息更新成功的回调
 */
public interface LoginSuccessListener {

    void onLoginSuccess(UserInfo userInfo);
}
