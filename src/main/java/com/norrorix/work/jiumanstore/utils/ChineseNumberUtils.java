/*
 * Static formatting helpers: small numbers to Chinese numerals, dp to pixels, discount strings
 * without trailing zeros, and dates cut to the day.
 */
package com.norrorix.work.jiumanstore.utils;

import android.content.res.Resources;

import java.math.BigDecimal;

/**
 * 数字、折扣、日期、尺寸的转换
 */
public class ChineseNumberUtils {

    private static final String[] NUMBERS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * 阿拉伯数字转中文数字，如 1 -> 一，12 -> 十二，20 -> 二十
     */
    public static String toChinese(int number) {
        if (number < 10) {
            // The number must not be negative, since NUMBERS is indexed directly.
            return NUMBERS[number];
        }
        if (number < 100) {
            // Teens drop the leading digit, so 12 becomes 十二, while 20 becomes 二十 and 35 becomes
            // 三十五.
            String tens = number < 20 ? "" : NUMBERS[number / 10];
            String units = number % 10 == 0 ? "" : NUMBERS[number % 10];
            return tens + "十" + units;
        }
        // From 100 upward, the plain Arabic digits are returned.
        return String.valueOf(number);
    }

    public static int dpToPx(float dp) {
        // Uses the system display density and adds 0.5 before truncating, which rounds. For
        // example, 1dp at density 2.75 gives 3.25, which becomes 3.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 折扣：8.5 -> 8.5，8.0 -> 8
     */
    public static String formatDiscount(String discount) {
        // toPlainString avoids exponent form: "10" strips to 1E+1 but still prints as "10". Text
        // that is not a number throws NumberFormatException.
        return new BigDecimal(discount.trim()).stripTrailingZeros().toPlainString();
    }

    /**
     * 日期：yyyy-MM-dd HH:mm:ss -> yyyy-MM-dd
     */
    public static String formatDate(String date) {
        // Keeps the text before the first space; a string with no space comes back whole.
        return date.split(" ")[0];
    }
}
