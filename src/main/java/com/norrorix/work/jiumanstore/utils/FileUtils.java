/*
 * Recursive helpers that measure and delete a file or a whole folder tree.
 */
package com.norrorix.work.jiumanstore.utils;

import java.io.File;

/**
 * 文件大小、删除
 */
public class FileUtils {

    /**
     * 文件或目录的大小，不存在为0
     */
    public static long getFileSize(String path) {
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            // Sums every descendant's length. A path that does not exist is not a directory, and
            // its length is 0.
            for (File child : file.listFiles()) {
                size += getSize(child);
            }
            return size;
        }
        return file.length();
    }

    /**
     * 删除文件或目录
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteFile(child);
            }
        }
        // Children go first because File.delete removes a directory only when it is empty.
        file.delete();
    }
}
