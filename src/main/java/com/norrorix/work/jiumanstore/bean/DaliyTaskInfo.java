/*
 * A serializable record for a task with an int id, a name, an int status code and an int point
 * value.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;

public class DaliyTaskInfo implements Serializable {
    private static final long serialVersionUID = 1;
    public int mId;
    public String mName = "";
    public int mStatus;
    public int mPoint;
}
