/*
 * A serializable user record holding ids, account and profile text, identity and school role
 * codes, and status counters. serialVersionUID is fixed at 1, so older stored copies still
 * deserialize when fields are added. Missing fields come back null or zero, since this class's
 * initializers do not run on deserialization.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;

/**
 * Note：用户相关信息
 */

public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1;
    public String mUserId = "";                                                                     //用户ID
    /**
     * A second id stored alongside mUserId; the two are independent strings.
     */
    public String mRealUserId = "";                                                                 //机构ID
    public String mAccount = "";                                                                    //用户账号
    public String mReallyPassword = "";                                                             //用户密码
    public String mName = "";                                                                       //用户昵称
    public String mWxName = "";                                                                     //微信昵称
    public String mUpperCase = "";                                                                  //用户昵称大写字母
    public String mSex = "";                                                                        //用户性别
    public String mAvatarImage = "";                                                                //用户头像
    public String mAvatarImagePre = "";
    public String mAvatarImagePath = "";                                                            //用户头像
    public String mAddress = "";                                                                    //用户地址
    public int mAdId;                                                                             //后台可登陆的用户ID
    /**
     * Defaults to 2, the last value in the listed range, so a new object has that identity until
     * it is set. The code list in the comment below reaches 16 with some labels repeated, so check
     * the exact number rather than the label.
     */
    public int mIdentity = 2;                                                                       //身份:0：学生，1：老师，2：管理者
    //机构身份,-1:游客,0:普通创建者,1:创建者,2:管理者,3:普通老师,4:讲师,5:客服,6:出纳,7:校长,8:高管
    //老哥版新增身份:9:普通用户，10:全体成员，11：主推成员 12：出品人,13：运营,14：营运接待,15:课程代言人，16：讲师
    public int mSchoolType;                                                                       //所在机构的类型[0-个人   1-机构]
    public String mPhone = "";                                                                      //用户电话
    /**
     * 1 means expired and 0 means not; a new object reads as not expired.
     */
    public int mExpired;                                                                          //用户使用的机构是否已经过期 1为已过期 0为未过期
    public String mWeChat = "";                                                                     //用户微信号
    public String mSchoolName = "";                                                                 //机构名称
    /**
     * Like the bind and password counters below, this is tested as greater than zero, not as equal
     * to 1.
     */
    public int mHasOwnerRoom;                                                                     //是否已经有自己的创建的丸子房主 @return 0表示没有 大于0表示已经创建了房主
    public int mHasOtherRoom;                                                                     //是否已经有自己的创建的丸子房主 @return 0表示没有 大于0表示已经创建了非房主
    public int mBindmobile;                                                                       //是否绑定手机号 大于0表示已绑定
    /**
     * This is an int status, separate from the mReallyPassword text above.
     */
    public int mPassword;                                                                         //密码是否需要重置 大于0表示需要重置
    public int mBindrId;                                                                          //该用户所在机构的房间ID
    public String mTime = "";
    public String mUnionId = "";
}
