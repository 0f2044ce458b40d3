/*
 * A serializable carousel entry holding an image name, a link URL and a title, each defaulting to
 * the empty string.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;

/**
 * Note：主页轮播图信息
 */

public class HomepagerImageInfo implements Serializable {
    private static final long serialVersionUID=1;
    public String mFaceImg = "";
    public String mLinkUrl = "";
    public String mTitle = "";
}
