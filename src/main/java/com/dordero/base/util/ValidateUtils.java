/*
 * Accepts only non-empty strings of exactly 11 digits that begin with 1 followed by 3, 4, 5, 7 or
 * 8. For example, 13812345678 passes and 12812345678 fails.
 */
package com.dordero.base.util;

import android.text.TextUtils;

public class ValidateUtils {

    /**
     * 判断手机号码是否合法
     */
    public static boolean isMobile(String mobiles) {
        String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3,4,5,7,8中的任意一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

}
