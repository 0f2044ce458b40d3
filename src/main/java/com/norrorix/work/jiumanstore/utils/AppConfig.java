package com.norrorix.work.jiumanstore.utils;

/**
 * 全局开关
 */
public class AppConfig {

    /** 是否显示价格，由服务器的showprice决定 */
    public static boolean showPrice;

    /** 是否显示原价（划线价） */
    public static boolean showOldPrice;

    /** 是否显示原价 */
    public static boolean showOriginalPrice;
}
