/*
 * Checks Util's zero-padded yyyyMMdd dates and its thousands separators for whole-number strings
 * and doubles.
 */
package com.bridelin.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class UtilTest {

    @Test
    public void datesArePaddedToYyyyMmDd() {
        assertEquals("20110503", Util.formatDate(3, 5, 2011));
        // Calendar months are zero-based; 30 December 2011 with 1 gives 20111231.
        assertEquals("20111231", Util.getDateString(new GregorianCalendar(2011, Calendar.DECEMBER, 30), 1));
    }

    @Test
    public void amountsGetThousandsSeparators() {
        assertEquals("1,234,567", Util.getCommaAmount("1234567"));
        // Two decimal places are kept: 1234567.891 prints as 1,234,567.89.
        assertEquals("1,234,567.89", Util.getCommaAmount2(1234567.891));
    }

    @Test(expected = NumberFormatException.class)
    public void aFractionalAmountStringIsRefused() {
        Util.getCommaAmount("12.5");
    }
}
