/*
 * Computes lowercase hex MD5 digests of strings and builds upload file names from them.
 */
package com.norrorix.work.jiumanstore.utils.tool;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5：密码摘要、上传文件名
 */
public class PasswordEncoder {

    /**
     * 文本的MD5，小写十六进制
     */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the signed byte 0 to 255, and %02x pads it to two
                // digits, so the result is always 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Both checked exceptions are wrapped unchecked; the Java platform must support MD5
            // and UTF-8.
            throw new RuntimeException(e);
        }
    }

    /**
     * 上传用的文件名：MD5(文件名+时间) + 扩展名
     */
    public static String getFileName(File file) {
        String name = file.getName();
        // Hashing the name plus the current millis changes the result on each call, and the
        // extension keeps its dot. A name with no dot gives lastIndexOf -1, and substring then
        // throws.
        return encode(name + System.currentTimeMillis()) + name.substring(name.lastIndexOf("."));
    }
}
