/*
 * Single callback that hands over one chosen ImageInfo.
 */
package com.norrorix.work.jiumanstore.utils.listener;

import com.norrorix.work.jiumanstore.bean.ImageInfo;

/**
 * 图片选择回调
 */
public interface ImageSelectListener {

    void onImageSelected(ImageInfo imageInfo);
}
