/*
 * A serializable course record covering category codes, cover images, teacher, school, trial and
 * regular pricing, schedule text, counters, collection state and introduction blocks.
 * serialVersionUID is fixed at 1, so added fields do not break reading older copies. Fields
 * missing from a stream come back as null or zero rather than the defaults here, because
 * deserialization skips this class's initializers.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Note：课程信息
 */

public class LessonInfo implements Serializable {
    private static final long serialVersionUID = 1;
    public String mLessonName = "";                                                                 //课程名称
    /**
     * The three category levels are int codes that default to 0, which matches none of the listed
     * values.
     */
    public int mMainType;                                                                         //一级分类：1：语文，2：数学，3：英语
    public int mSubtype;                                                                            //二级分类：1：物理，2：化学
    public int mThirdtype;                                                                         //三级分类：1：高中，2：初中
    public String mDescription = "";                                                                //课程描述：课程名称
    public String mIntroduce = "";                                                                  //课程介绍：
    public String mFaceImg = "";                                                                    //课程封面
    public String mSmallFaceImg = "";                                                               //课程小封面
    public String mFaceImgPre = "";                                                            //缩略图地址
    public String mFaceImgPath = "";                                                               //原图地址
    public String mSmallFaceImgPath = "";                                                               //缩略图地址
    /**
     * The teacher id here and mTeacherInfo.mUserId are separate fields, and nothing in this class
     * keeps them equal.
     */
    public String mTeacherUserId = "";                                                              //教师ID
    public TeacherInfo mTeacherInfo = new TeacherInfo();                                            //教师信息
    /**
     * The school id is an int here but a String in SchoolInfo, so moving ids between the two needs
     * conversion.
     */
    public int mSchoolId;                                                                          //学校ID
    public String mAddTime = "";                                                                    //添加时间
    public int mLessonId;                                                                           //课ID
    public String mTypeName = "";                                                                   //课程名称
    /**
     * All six trial and regular price fields are text. An unset price is the empty string, and any
     * sum or comparison needs parsing first.
     */
    public String mDemoClassUnitPrice = "";                                                         //试听课单价
    public String mDemoClassMinPrice = "";                                                          //试听课最低价格
    public String mDemoClassTotalPrice = "";                                                        //试听课总价
    public String mOrderClassUnitPrice = "";                                                        //正式课单价
    public String mOrderClassTotalPrice = "";                                                       //正式课总价
    public String mOrderClassMinPrice = "";                                                         //正式价格最低价格
    public int mDemoClassNums;                                                                    //试听课试听人数
    public int mPayUserCounts;                                                                    //课程购买人数
    public int mEnrollCounts;                                                                     //报名人数
    /**
     * An unset field reads as empty, so a new object counts as having no fixed schedule until a
     * value is assigned.
     */
    public String mDemoClasseNrollDate = "";                                                        //试听课上课周期，空：随时上，没有固定日期，not null:有固定日期
    public String mOrderClasseNrollDate = "";                                                       //报名课程上课周期，空：随时上，没有固定日期，not null:有固定日期
    public int mSortNum;                                                                            //课程排序，0：暂不排序
    public int mScore;                                                                              //课程评分
    /**
     * The view and comment counters are long while the other counters are int, so copying between
     * them can narrow.
     */
    public long mViewCounts = 0;                                                                    //浏览次数
    public long mDisCounts = 0;                                                                     //评论人数
    /**
     * Stored as an int flag, not a boolean, so code should test it against 1.
     */
    public int mCollect = 0;                                                                        //是否收藏//0未收藏，1已收藏
    /**
     * java.io.File is Serializable, so the path travels with the object. The file it names is not
     * copied, though, and may not exist where the object is read back.
     */
    public File mCoveFile = null;                                                                   //图片对象
    public String mPlayDemoUrl = "";
    /**
     * Starts empty, not null. IntroduceInfo is Serializable, as serializing this list requires.
     */
    public ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<>();
}
