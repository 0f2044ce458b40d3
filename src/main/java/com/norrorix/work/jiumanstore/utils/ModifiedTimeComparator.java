/*
 * Orders ImageInfo items by mLastModified descending, so listImagesInFolder shows the newest files
 * first.
 */
package com.norrorix.work.jiumanstore.utils;

import com.norrorix.work.jiumanstore.bean.ImageInfo;

import java.util.Comparator;

public class ModifiedTimeComparator implements Comparator {
    /**
     * Raw Comparator: an element that is not an ImageInfo throws ClassCastException.
     */
    public int compare(Object lhs, Object rhs) {
        return compareLastModified((ImageInfo)lhs, (ImageInfo)rhs);
    }

    public int compareLastModified(ImageInfo lhs, ImageInfo rhs) {
        // Comparing rhs to lhs reverses the order, so values 200 and 100 sort as 200 then 100.
        return Long.valueOf(rhs.mLastModified).compareTo(Long.valueOf(lhs.mLastModified));
    }
}
