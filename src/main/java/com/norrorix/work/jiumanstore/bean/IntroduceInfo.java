/*
 * A serializable introduction block that mIsImage flags as an image or as text. Image width,
 * height, prefix and paths sit beside the text content.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;

public class IntroduceInfo implements Serializable {
    private static final long serialVersionUID = 1;
    public boolean mIsImage;
    public int mImgWidth;
    public int mImgHeight;
    public String mContent = "";
    public String mImgPrefix = "";
    public String mImageMd5Path = "";
    public String mImagePath = "";
    public String mInfo = "";
}
