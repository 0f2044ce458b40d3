/*
 * Keeps process-wide image-selection state in one static list, plus a switch type stored through
 * PreferenceHelper. The list is shared by all callers, so adding, removing or replacing entries
 * affects every reader. Images are matched by mFilePath alone, not by object identity. The int
 * constants are fixed codes and are not used inside this class.
 */
package com.norrorix.work.jiumanstore.bean;

import android.content.Context;

import com.norrorix.work.jiumanstore.utils.PreferenceHelper;

import java.util.ArrayList;

public class DiyInfo {
    public static final int CHOOSE_TOPIC_COVER_IMG = 0;
    public static final int CHOOSE_USER_COVER_IMG = 1;
    public static final int CHOOSE_IMG_LINE_ONE = 50;
    public static final int Add_INTRODUCE_IMG = 51;
    public static final int Add_PICTURE_FRAGMENT_IMG = 52;
    public static final int Add_HomeWork_Create_Topic = 53;
    public static final int Add_HomeWork_Create_Answer = 54;
    public static final int Add_HomeWork_Edit = 55;
    public static final int CHOOSE_IMG_LINE_LIST = 90;
    public static final int CHOOSE_TEACHER_CERTIFICATE = 91;
    public static ArrayList<ImageInfo> mImageList = new ArrayList<>();

    public static int getmSwitchType(Context context) {
        // Reads the value stored under the key "mSwitchType", passing 0 as the fallback argument.
        return PreferenceHelper.getInstance().getInt(context, "mSwitchType", 0);
    }

    public static void setmSwitchType(Context context, int type) {
        PreferenceHelper.getInstance().putInt(context, "mSwitchType", type);
    }

    /**
     * Returns the live static list, not a copy, so a caller's changes show up for everyone.
     */
    public static ArrayList<ImageInfo> getmImageList() {
        return mImageList;
    }

    public static void addImage(ImageInfo imageInfo) {
        mImageList.add(imageInfo);
    }

    public static void deleteImage(ImageInfo imageInfo) {
        int position = -1;
        for (int i = 0; i < mImageList.size(); i++) {
            // The scan continues after a match, so when paths repeat, only the last matching entry
            // is removed.
            if (mImageList.get(i).mFilePath.equals(imageInfo.mFilePath)) {
                position = i;
            }
        }
        mImageList.remove(position);
    }

    public static void clearImageList() {
        if (mImageList != null && mImageList.size() > 0) {
            mImageList.clear();
        }
    }

    public static void setmImageList(ArrayList<ImageInfo> mImageList) {
        // The list is cleared before the elements are copied in. Passing the shared list itself
        // therefore leaves it empty, since its size is already 0 when the loop starts.
        clearImageList();
        for (int i = 0; i < mImageList.size(); i++) {
            addImage(mImageList.get(i));
        }
    }

    public static boolean isExist(ImageInfo imageInfo) {
        boolean isExist = false;
        for (int i = 0; i < mImageList.size(); i++) {
            // Two different ImageInfo objects for the same file path count as already present.
            if (mImageList.get(i).mFilePath.equals(imageInfo.mFilePath)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
}
