/*
 * A serializable description of one photo: file, md5 and folder paths, names, times, owner, pixel
 * size, position and selection state. mFromType records whether the photo is local
 * (mFromType_Local, 0) or online (mFromType_OnLine, 1), and it defaults to local.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;

/**
 * Note：照片相关信息
 */

public class ImageInfo implements Serializable {
    public static final int mFromType_Local = 0;
    public static final int mFromType_OnLine = 1;
    private static final long serialVersionUID = 1;
    public String mFilePath = ""; // 照片路径
    public String mMd5Path = ""; // md5路径
    public String mDirPath = ""; // 所属文件夹的路径
    public String mFolderName = ""; // 文件夹的名称
    public boolean mIsExist = false; // 是否在数据库里有记录
    public long mLastModified; // 上次修改的时间
    public String mFileName = ""; // 照片名称
    public String mContent = ""; // 照片说明
    public String mPhotoTime = ""; // 照片时间
    public String mAddTime = ""; // 添加时间
    public int mUserId; // 用户id
    public int mScreenWidth; // 照片宽度
    public int mScreenHigh; // 照片高度
    public int mPosition; // 本地相册位置
    public int mFileCounts; // 文件夹照片数量
    /**
     * An int marker, not a boolean, so tests should compare against the values the caller sets.
     */
    public int mIsChoose;
    public String mFilePrefix = "";
    public String mImagePath = "";
    /**
     * Compare against the two constants above rather than raw 0 and 1.
     */
    public int mFromType = mFromType_Local; //0：本地，1：线上
    public int mSection;
}
