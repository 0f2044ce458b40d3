/*
 * A serializable unit of a course work, holding its name, index, section count and its
 * WorkChapterInfo sections. The list starts empty, and nothing here keeps mSectionCount equal to
 * its size.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkUnitInfo implements Serializable {
    private static final long  serialVersionUID = 1;
    public int mId;
    public String mUnit_Name="";
    public int mUnit_Index;
    public int mCourseWork_Id;
    public String mUpdateTime="";
    public String mAddTime="";
    public int mSectionCount;
    public ArrayList<WorkChapterInfo> mChapters=new ArrayList<>();
}
