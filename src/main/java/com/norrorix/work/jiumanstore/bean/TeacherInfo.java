/*
 * A serializable teacher profile: ids, images, names, introductions, category codes, ratings,
 * contact details, education, labels and identity. serialVersionUID is fixed at 1, keeping older
 * serialized forms readable when fields are added. Any field missing from a stream comes back null
 * or zero, because the initializers here do not run during deserialization.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherInfo implements Serializable {
    private static final long serialVersionUID = 1;
    public String mUserId = "";                                                                     //老师ID
    public String mBgimg = "";                                                                      //老师封面
    public String mFaceimg = "";                                                                    //老师头像
    public String mFaceimgName = "";                                                                //老师头像
    /**
     * Image prefix kept separately from the face and background image fields, which hold their own
     * strings.
     */
    public String mImgPre = "";                                                                //老师图片地址前缀
    public String mTeacherName = "";                                                                //老板昵称
    public String mTeacherRealName = "";                                                            //老板名称
    public String mSamllFaceimg = "";                                                               //老板小头像
    public String mShortIntroduce = "";                                                             //老板简介
    public String mIntroduce = "";                                                                  //老板介绍
    /**
     * Starts empty, not null, beside the single text in mIntroduce. Nothing here keeps the two in
     * sync.
     */
    public ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<>();                            //老板介绍列表
    /**
     * Category codes default to 0, which is none of the listed values.
     */
    public int mMainType;                                                                         //一级分类：1：语文，2：数学，3：英语
    public int mSubtype;                                                                            //二级分类：1：物理，2：化学
    public int mScore;                                                                              //老师评分
    public int mAttendancerate;                                                                     //考勤
    public String mSex = "";                                                                        //性别
    public String mTypeName = "";                                                                   //乐器显示
    /**
     * An int marker using 0 and 1, so compare with those values rather than treating it as a
     * boolean.
     */
    public int mIsExist = 0;                                                                        //0: 不是版主 1:是版主
    public String mWeChat = "";                                                                     //微信号
    public String mPhone = "";                                                                      //手机号
    /**
     * Follow state as an int, 0 unless set.
     */
    public int mIsConcern = 0;                                                                      //是否已关注0，未关注，1，已关注
    public int mViewCounts;                                                                        //查看次数

    /**
     * Kept as text, not a number, so treat it as an opaque string.
     */
    public String mArea = "";                                                                       //地区ID
    public String mGraduateSchool = "";                                                             //专科毕业院校
    public String mUndergraduateGraduateSchool = "";                                                //本科毕业院校
    public String mCertificate = "";                                                                //证书
    public String mLabel = "";                                                                      //标签：萌新，帅哥，美女等等
    public String mEducation = "";                                                                  //学历
    /**
     * Age is text as well, so numeric use needs parsing.
     */
    public String mTeacherAge = "";                                                                 //教师年龄
    public String mLessonList = "";                                                                 //备注，课程
    public int mIdentity;                                                                           //老师的身份
    /**
     * Shares the name mRid with ClassInfo.mRid. The two are separate fields on separate objects.
     */
    public int mRid;                                                                                //正在上课的课ID
}
