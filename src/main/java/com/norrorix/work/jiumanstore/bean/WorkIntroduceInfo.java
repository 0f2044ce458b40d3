/*
 * A serializable title and content pair, both defaulting to the empty string.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;

public class WorkIntroduceInfo implements Serializable {
    private static final long  serialVersionUID = 1;
    public String mTitle="";
    public String mContent="";

}
