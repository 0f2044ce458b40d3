/*
 * A serializable course-type entry with a name, main type, level, sub type, type and image. The
 * int codes start at 0.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;

/**
 * Note：课程类型信息
 */

public class LessonTypeInfo implements Serializable {
    private static final long serialVersionUID = 1;
    public String mTypeName = "";
    public int mMainType = 0;
    public int mLevel = 0;
    public int mSubType = 0;
    public int mType;
    public String mFaceImg = "";
}
