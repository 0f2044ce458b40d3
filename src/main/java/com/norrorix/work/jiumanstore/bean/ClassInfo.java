/*
 * A serializable bean for one class period: its schedule, prices, enrollment, mode, teacher and
 * introduction blocks. serialVersionUID stays fixed at 1, so older serialized copies still read
 * back after fields are added. Fields missing from the stream come back as null or zero, not as
 * the defaults written here, because Java deserialization does not run this class's field
 * initializers.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Note：课程节信息
 */

public class ClassInfo implements Serializable {
    private static final long serialVersionUID = 1;
    public int mClassPeriodId;                                                                      //课程节ID
    public String mClassPeriodName = "";                                                            //课程节名称
    public String mIntroduce = "";                                                                  //课程节介绍
    public String mStartDate = "";                                                                  //开课日期
    public String mStartDateShow = "";                                                              //开课日期上课页展示用
    public String mEndDate = "";                                                                    //结课日期
    public String mStartTime = "";                                                                  //开始时间
    public String mEndTime = "";                                                                    //结束时间
    /**
     * The unit, total and actual prices and the discount are all kept as text. Arithmetic on them
     * needs parsing first, and an unset value is the empty string, not zero.
     */
    public String mUnitPrice = "";                                                                  //课程单价
    public String mTotalPrice = "";                                                                 //课程节总价
    public String mActualPrice = "";                                                                  //实际金额
    public String mDiscount = "";                                                                   //折扣
    public int mIsPublish;                                                                            //是否发布 1：已发布 2：未发布
    /**
     * This is a long number, unlike the text price fields above, so the two kinds cannot be
     * compared directly.
     */
    public long mPayoney;
    public String mImgPre = "";                                                                     //课程节图片前缀
    public String out_trade_no = "";                                                                //订单号
    public String mUserId = "";                                                                     //报名用户ID
    public String mUserName = "";                                                                   //报名用户昵称
    public String mPhone = "";                                                                      //报名用户电话
    public int mEnrollNums;                                                                        //购买人数
    public int mClassId;                                                                            //课程ID
    /**
     * The mode defaults to 1 and mClassModeName defaults to the fixed label that goes with it.
     * Change the two together so they stay consistent.
     */
    public int mClassMode = 1;                                                                      //上课模式：1：1对1,2：1对多
    public String mClassModeName = "1\u5bf91";                                                          //上课模式名称：1：1对1,2：1对多
    /**
     * This flag uses 0 and 1, not a boolean, so tests should compare against those values.
     */
    public int mDemoClass;                                                                        //是否是试听：0：正式1：试听,
    public int mTotalNumber;                                                                       //总课时
    public int mLessonId;                                                                           //课ID
    public String mLessonName = ""; //课名称
    public String mClassName = "";                                                                  //课名称
    public int mClassHour;                                                                     //课时
    public int mRid;                                                                           //课程表ID
    /**
     * Created up front, so callers can read teacher fields on a new object without a null check.
     * TeacherInfo is itself Serializable, which serializing this object requires.
     */
    public TeacherInfo mTeacherInfo = new TeacherInfo();                                                    //老师信息
    public String mRoomName = "";
    public String mRoomFaceimg = "";
    public String mLessonFaceImg = "";

    public String mTypeName = "";
    /**
     * Starts empty, not null. Each IntroduceInfo must stay Serializable for the list to serialize
     * with its owner.
     */
    public ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<>();
    public String mAddTime = "";
    public String mClassCycle = "";
}
