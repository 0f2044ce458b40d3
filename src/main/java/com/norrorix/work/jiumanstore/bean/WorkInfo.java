/*
 * A serializable course-work record with press, subject and grade ids paired with names, unit,
 * section, finish and unlock counts, the last unit and section ids, and introduction blocks.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkInfo implements Serializable {
    private static final long  serialVersionUID = 1;
    public int mWorkId;
    public int mPress_Id;
    public String mPress_Name="";
    public int mSubject_Id;
    public String mSubject_Name="";
    public int mPressGrade_Id;
    public String mPressGrade_Name="";
    /**
     * The only field here with no default, so it is null on a new object where the others are
     * empty strings.
     */
    public String level;
    public String mFaceImg="";
    public String mUpdateTime="";
    public String mAddTime="";
    public String mIntroduce="";
    public int mUnitCount;
    public int mSectionCount;
    public int mFinishCount;
    public int mUnlockCount;
    public int mLast_UnitId;
    public int mLast_SectionId;
    /**
     * Starts empty, not null.
     */
    public ArrayList<WorkIntroduceInfo> mIntroduces=new ArrayList<>();
}
