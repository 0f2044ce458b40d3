/*
 * A serializable holder for an APK path string, two long sizes and an int progress value.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;

public class ApkInfo implements Serializable {
    private static final long serialVersionUID = 1;
    public String apkPath = "";
    public long apkSize;
    public long completeSize;
    public int proValue;
}
