package com.dordero.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The older version: a login expires two weeks after it was made. */
public class OldDateUtilsTest {

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(DateUtils.getDateAfter(new Date(), -days));
    }

    @Test
    public void aLoginExpiresAfterTwoWeeks() {
        assertFalse(DateUtils.isLoginExpired(daysAgo(0)));
        assertFalse(DateUtils.isLoginExpired(daysAgo(13)));
        assertTrue(DateUtils.isLoginExpired(daysAgo(15)));
    }
}
