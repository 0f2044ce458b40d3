/*
 * A serializable selectable type with a name, an int id and a choice flag that starts false.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;

public class WorkTypeInfo implements Serializable {
    private static final long  serialVersionUID = 1;
    public String mTypeName="";
    public int mTypeId;
    public boolean mIsChoose=false;
}
