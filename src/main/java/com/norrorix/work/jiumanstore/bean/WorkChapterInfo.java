/*
 * A serializable section inside a unit, linked by mUnit_Id and mCourseWork_Id, with its index, int
 * lock and finished markers, a play URL and time strings.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;

public class WorkChapterInfo implements Serializable {

    private static final long  serialVersionUID = 1;
    public int mId;
    public int mUnit_Id;
    public int mCourseWork_Id;
    public String mSection_Name="";
    public int mSection_Index;
    public int mIsLock;
    public int mIsFinished;
    public String mPlayUrl="";
    public String mUpdateTime="";
    public String mAddTime="";

}
