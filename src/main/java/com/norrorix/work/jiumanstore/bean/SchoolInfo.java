/*
 * A serializable school profile together with the current user's relation to it: roles, follow
 * state, counters, earnings and withdrawal account details. serialVersionUID stays at 1, so older
 * serialized copies remain readable after fields change. Fields absent from a stream deserialize
 * as null or zero, not the defaults below.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Note：学校相关信息
 */

public class SchoolInfo implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * The id is text here, while LessonInfo.mSchoolId is an int, so passing ids between them needs
     * conversion.
     */
    public String mSchoolId = "";                                                                   //学校ID
    public String mSchoolCode = "";                                                                 //学校编号
    public String mSchoolName = "";                                                                 //学校名称
    public int mSchoolType;                                                                       //学校类型 1：培训机构，2：个人工作室
    public String mSchoolTypeName = "";                                                             //学校类型
    public String mImagePre = "";                                                          //学校图片地址前缀
    public String mSchoolHeadPath = "";                                                          //学校头像地址
    public String mSchoolHead = "";                                                                 //学校头像
    public String mSchoolCoverPath = "";                                                          //学校封面图地址
    public String mSchoolCover = "";                                                                //学校封面图
    public String mSchoolIntroduce = "";                                                            //学校介绍
    /**
     * Starts empty, not null, and sits beside the plain text in mSchoolIntroduce. Nothing here
     * keeps the two in step.
     */
    public ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<>();                            //学校介绍
    /**
     * Read this as a range, not a flag: with values above 1 also meaning a teacher, a test of
     * greater than zero covers every teacher state, and equal to 1 picks only the confirmed one.
     */
    public int mIsTeacher;                                                                           //用户的学校是否有身份 0 代表不是老师 1代表是老师  大于1 代表是老师 但是为审核中 状态
    public int mIsManager;                                                                        //是否为管理员 1为是，0不是
    public int mIsCreator;                                                                        //是否为创建者 1为是，0不是
    public int mVipSchool;                                                                            //1为是老哥机构，0，不是
    public int mSharePercent;                                                                     //学校给推广员的折扣优惠
    public int mPayuserCounts;                                                                        //学校总购买人数
    public int mIsConcern;                                                                        //0，没关注，1，关注 是否关注
    public int mFansCount;                                                                        //学校粉丝数
    public int mTeacherCount;                                                                     //学校教师总数
    public double mTotalPays;                                                                         //学校总收益
    //社区内的权限，0：不是，1：群主，2：管理员，3：组织成员
    public int mSchoolIdentity = 1;
    ///////////////////////////////////////////////////////////
    public double mEstimateincome = 0;                                                                //账户里的所有收益
    public double mWithdrawCash = 0;                                                                  //可提现金额
    public double mHadWithdrawCash = 0;                                                               //已提现金额
    /**
     * The payout account details for the two channels are plain strings, left empty until set.
     */
    public String Withdraw_wxaccount = "";                                                                   //提现微信需要的信息
    public String Withdraw_wxaccountname = "";                                                               //提现微信需要的信息
    public String Withdraw_alipayaccount = "";                                                               //提现支付宝需要的信息
    public String Withdraw_alipayaccountname = "";                                                           //提现支付宝需要的信息
    public int mIsGetMessage = 0;
}
