/*
 * Encodes and decodes URL text as UTF-8 form data, turning null or empty input into an empty
 * string.
 */
package com.norrorix.work.jiumanstore.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlCodec {
     
    /**
     * URL编码
     */
    public static String encodeUrl(String str) {
        String encoded = "";
        if(!TextUtils.isEmpty(str)){
        	try {
        		// Form encoding turns a space into "+" and reserved characters into %XX escapes,
        		// so "a b&c" becomes "a+b%26c".
        		encoded = URLEncoder.encode(str , "UTF-8");
        	} catch (UnsupportedEncodingException e) {
        		System.out.println("UrlCodec.encodeUrl()"+e.toString());
        	}
        }
        return encoded;
    }
     
    /**
     * URL解码
     */
    public static String decodeUrl(String str) {
        String res = "";
        if(!TextUtils.isEmpty(str)){
        	try {
        		// Turns "+" back into a space; a malformed escape such as a trailing "%" throws
        		// IllegalArgumentException, which this catch does not cover.
        		res = URLDecoder.decode(str , "UTF-8");
        	} catch (UnsupportedEncodingException e) {
        		System.out.println("UrlCodec.decodeUrl()"+e.toString());
        	}
        }
        return res;
    }
     
}
