/*
 * Checks both DateUtils versions: logins made 0 and 13 days ago are still valid, and one made 15
 * days ago has expired.
 */
package com.dordero.shunguang.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A login expires two weeks after it was made, in both versions. */
public class DateUtilsTest {

    private static String daysAgo(int days) {
        // A negative day count moves the date back, formatted as the string isLoginExpired parses.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(DateUtils.getDateAfter(new Date(), -days));
    }

    @Test
    public void aLoginExpiresAfterTwoWeeks() {
        for (int days : new int[]{0, 13}) {
            assertFalse(DateUtils.isLoginExpired(daysAgo(days)));
            assertFalse(com.dordero.base.util.DateUtils.isLoginExpired(daysAgo(days)));
        }
        assertTrue(DateUtils.isLoginExpired(daysAgo(15)));
        assertTrue(com.dordero.base.util.DateUtils.isLoginExpired(daysAgo(15)));
    }
}
