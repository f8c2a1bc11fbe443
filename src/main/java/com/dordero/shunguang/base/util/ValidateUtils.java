/*
 * Validates phone-number strings with one regular expression; null or empty input is rejected
 * without matching.
 */
package com.dordero.shunguang.base.util;

import android.text.TextUtils;

public class ValidateUtils {
    /**
     * 是否是有效的手机号码
     *
     * @param str 待测试的字符串
     * @return 是手机号码返回true，否则返回false
     */
    public static boolean isMobile(String str) {
        // Whole-string match: a 1, then 3, 4, 5, 7 or 8, then nine digits, eleven in all.
        String regex = "[1][34578]\\d{9}";
        return TextUtils.isEmpty(str) ? false : str.matches(regex);
    }
}
