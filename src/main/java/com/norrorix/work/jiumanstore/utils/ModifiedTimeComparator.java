package com.norrorix.work.jiumanstore.utils;

import com.norrorix.work.jiumanstore.bean.ImageInfo;

import java.util.Comparator;

/**
 * Orders ImageInfo by mLastModified descending, newest first. Any other element type causes a
 * ClassCastException.
 */
public class ModifiedTimeComparator implements Comparator {
    public int compare(Object object, Object object1) {
        return compareLastModified((ImageInfo)object, (ImageInfo)object1);
    }

    public int compareLastModified(ImageInfo imageinfo, ImageInfo imageinfo1) {
        // Arguments are swapped relative to natural order to get the descending sort.
        return Long.valueOf(imageinfo1.mLastModified).compareTo(Long.valueOf(imageinfo.mLastModified));
    }
}
