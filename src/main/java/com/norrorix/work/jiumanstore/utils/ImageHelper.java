/*
 * Loads and lists local images for browsing them folder by folder. queryMediaImages supplies
 * cursors of JPEG and PNG media-store rows. collectFolders turns a cursor into distinct folders
 * with a camera entry first and DCIM folders next. listImagesInFolder lists the images directly
 * inside one folder, newest-modified first, and loadScaledBitmap decodes one file through
 * Universal Image Loader and caps its longer side. The class is used through a lazily created
 * instance that holds the fixed size limit and display options.
 */
package com.norrorix.work.jiumanstore.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.ImageInfo;
import com.norrorix.work.jiumanstore.utils.image.ImageOptions;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 图片处理
 */
public class ImageHelper {
    public static ImageHelper instance;

    // 取要显示图片的最大值，如果图片的尺寸大于这个值，在显示图片的时候都会被缩放成为这个
    private float MAXSIZE = 5000.0F;

    // 默认用的屏幕的分辨率
    private int SCREEN_IMAGEW = 920;
    /**
     * Target size handed to the loader, 920 by 920 from SCREEN_IMAGEW, so the loader decodes
     * toward this size before the MAXSIZE check runs.
     */
    private ImageSize IMAGESIZE = new ImageSize(SCREEN_IMAGEW, SCREEN_IMAGEW);
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = ImageOptions.getInstance().buildOptions(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);

    public static ImageHelper getInstance() {
        if (instance == null) {
            instance = new ImageHelper();
        }
        return instance;
    }

    /**
     * 载入本地图片，宽或高超过最大值时按比例缩小
     */
    public Bitmap loadScaledBitmap(String path) {
        // Wraps the plain path as a file URI for the loader; a failed load returns null.
        Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(path), IMAGESIZE, displayOptions);
        if (bitmap == null) {
            return null;
        }

        float w = bitmap.getWidth() * 1.0f;
        float h = bitmap.getHeight() * 1.0f;
        float scaleWidth = w;
        float scaleHeight = h;

        // Only when a side exceeds MAXSIZE does the longer side become MAXSIZE with the ratio
        // kept: 6000 by 3000 becomes 5000 by 2500, a factor of about 0.833 on both axes; otherwise
        // both factors stay 1.
        if (w > MAXSIZE || h > MAXSIZE) {
            if (w > h) {
                scaleWidth = MAXSIZE;
                scaleHeight = scaleWidth * h / w;
            } else {
                scaleHeight = MAXSIZE;
                scaleWidth = scaleHeight * w / h;
            }
        }

        float sX = scaleWidth / w;
        float sY = scaleHeight / h;
        Matrix matrix = new Matrix();
        matrix.postScale(sX, sY); // 长、宽伸缩比例。拉伸后的尺寸如果比原来大，就表现为放大效果
        // Always returns a newly created bitmap source; the decoded bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, matrix, true);
    }

    /**
     * Walks the cursor from its last row to its first and keeps one entry per parent folder, using
     * the first image met in each folder as its mFilePath. The cursor is closed before returning,
     * and a null cursor yields the camera entry alone.
     */
    public ArrayList<ImageInfo> collectFolders(Context mContext, Cursor cursor) {
        HashMap<String, String> dirHashSet = new HashMap<>();
        ArrayList<ImageInfo> dirList = new ArrayList<>();

        // 先给相机预留一个位置
        ImageInfo cameraInfo = new ImageInfo();
        cameraInfo.mFolderName = mContext.getString(R.string.jm_take_photo_str);
        cameraInfo.mFileCounts = 0;
        // The camera entry carries a drawable resource id as text instead of a file path, with a
        // count of 0.
        cameraInfo.mFilePath = String.valueOf(R.mipmap.ic_take_photo);
        dirList.add(cameraInfo);

        int dcimPosition = 1;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // 更新时先要把游标移到末尾
                cursor.moveToLast();
                while (!cursor.isBeforeFirst()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(path);
                    // Rows whose file is missing or empty, whose name is not an image, or whose
                    // folder is already taken are stepped over; each continue moves the cursor
                    // first, or the loop would not advance.
                    if (file == null || file.length() == 0 || !file.exists()) {
                        cursor.moveToPrevious();
                        continue;
                    }
                    File parentFile = file.getParentFile();
                    if (parentFile == null || !AppUtils.isImageFile(file.getName())) {
                        cursor.moveToPrevious();
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    if (dirHashSet.containsKey(dirPath)) {
                        cursor.moveToPrevious();
                        continue;
                    }
                    dirHashSet.put(dirPath, dirPath);
                    try {
                        ImageInfo imageinfo = new ImageInfo();
                        imageinfo.mDirPath = dirPath;
                        imageinfo.mFilePath = path;
                        imageinfo.mFolderName = parentFile.getName();
                        // Counts the image names in the whole folder on disk, not just the cursor
                        // rows; if list returns null, the resulting exception is caught and the
                        // folder skipped, though its path stays in dirHashSet.
                        imageinfo.mFileCounts = parentFile.list(new FilenameFilter() {
                            public boolean accept(File dir, String file) {
                                return AppUtils.isImageFile(file);
                            }
                        }).length;
                        if (imageinfo.mFileCounts == 0) {
                            cursor.moveToPrevious();
                            continue;
                        }

                        if (path.contains("DCIM") || path.contains("dcim")) {
                            // Inserting here keeps the DCIM folders in a contiguous block right
                            // after the camera entry.
                            dirList.add(dcimPosition, imageinfo);
                            // With two DCIM folders the list reads camera, DCIM, DCIM, then the
                            // other folders in cursor order.
                            dcimPosition++;
                        } else {
                            dirList.add(imageinfo);
                        }
                        cursor.moveToPrevious();
                    } catch (Exception e) {
                        cursor.moveToPrevious();
                    }
                }
            }
            cursor.close();
            dirHashSet.clear();
        }
        return dirList;
    }

    /**
     * 得到图片文件夹下的所有照片
     */
    public ArrayList<ImageInfo> listImagesInFolder(Context context, String folderFilePath, String imagePath) {
        ArrayList<ImageInfo> infoList = new ArrayList<>();
        // The LIKE query matches the folder path anywhere in the file path, so subfolders and
        // similar names come back too; the parent check below keeps only direct children.
        Cursor cursor = queryMediaImages(context, folderFilePath);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ImageInfo info = new ImageInfo();
                    info.mFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(info.mFilePath);
                    // Also drops imagePath itself, so the caller can leave one image out of the
                    // result.
                    if (file == null || file.length() == 0 || !file.exists() || info.mFilePath.equals(imagePath)) {
                        cursor.moveToNext();
                        continue;
                    }
                    String fileName = file.getName();
                    // The folder's path without a trailing separator, as collectFolders gives it.
                    String dirPath = file.getParent();
                    if (!AppUtils.isImageFile(fileName) || !folderFilePath.equals(dirPath)) {
                        cursor.moveToNext();
                        continue;
                    }

                    long lastModified = file.lastModified();
                    // mAddTime holds the same moment as mLastModified, formatted as yyyy-MM-dd.
                    info.mAddTime = DateUtil.formatDay(lastModified);
                    info.mLastModified = lastModified;
                    infoList.add(info);

                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (infoList.size() > 0) {
                Collections.sort(infoList, new ModifiedTimeComparator());
            }
        }
        return infoList;
    }

    /**
     * 查询外部存储上路径包含指定字符串的jpeg和png图片
     */
    public Cursor queryMediaImages(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        // Selects JPEG and PNG rows whose _data contains path as a substring, ordered by
        // DATE_ADDED ascending; path sits inside the LIKE pattern, so any % or _ in it acts as a
        // wildcard, and the query may return null.
        return contentResolver.query(Media.EXTERNAL_CONTENT_URI, null, "(mime_type=? or mime_type=?) and _data like ?", new String[]{
                "image/jpeg", "image/png", "%" + path + "%"
        }, Media.DATE_ADDED);
    }
}
