/*
 * Collects static helpers: date conversion between calendars, milliseconds and fixed text
 * patterns; URL encoding and byte-to-text decoding, mostly as EUC-KR; number formatting with zero
 * or space padding; null-tolerant parsing; XML element building; and an e-mail pattern check. The
 * only state is the two shared date formatters. Several conversions catch their checked
 * exceptions, print them and return null or the unchanged input, while the numeric parsers let
 * NumberFormatException through.
 */
package com.bridelin.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import junit.framework.Assert;

public class Util {
    public static final String CRLF = "\r\n";
    /**
     * Shared by getDateWithSimpleFormat and getDefaultDateString; like the per-call formatters in
     * toDate and formatDate, they use the default locale and time zone.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Plain int products; a day is 86,400,000 milliseconds, which fits in an int.
     */
    final static int MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
    final static int MILLIS_PER_HOUR = 1000 * 60 * 60;
    final static int MILLIS_PER_MINUTE = 1000 * 60;
    final static int MINUTES_PER_HOUR = 60;
    final static int MINUTES_PER_DAY = MINUTES_PER_HOUR * 24;

    public static boolean isEmpty(String s) {
        return (s == null) || (s.length() == 0);
    }

    public static boolean isNotEmpty(String s) {
        return (s != null && s.length() > 0);
    }

    /**
     * Fields are not zero-padded, and the zero-based month is shifted by one, so 5 March 2011
     * gives "2011.3.5" in the default time zone.
     */
    public static String dateStringFromMillis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DATE);
    }

    /**
     * Uses the 24-hour field without padding, so 9:05 gives "9:5".
     */
    public static String timeStringFromMillis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    public static String getDateString(Calendar calendar, int delay) {
        // Moves the caller's calendar, which stays changed afterwards; from 30 April 2011 a delay
        // of 3 rolls into May and returns "20110503".
        calendar.add(Calendar.DATE, delay);
        int dd = calendar.get(Calendar.DATE);
        int mm = calendar.get(Calendar.MONTH) + 1;
        int yyyy = calendar.get(Calendar.YEAR);

        return formatDate(dd, mm, yyyy);
    }

    // yyyyMMdd 형식의 날짜 문자열로 리턴. Ex)20110503
    public static String formatDate(int day, int month, int year) {
        String yyyy = String.valueOf(year);
        String dd;
        String mm;

        // Only values below 10 gain a leading zero, and the year is used as is, so a year below
        // 1000 gives fewer than eight characters.
        if (day < 10) {
            dd = "0" + day;
        } else {
            dd = "" + day;
        }

        if (month < 10) {
            mm = "0" + month;
        } else {
            mm = "" + month;
        }
        return yyyy + mm + dd;
    }

    public static String formatDateToday() {
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);

        String dd;
        String mm;

        if (day < 10) {
            dd = "0" + day;
        } else {
            dd = "" + day;
        }

        if (month < 10) {
            mm = "0" + month;
        } else {
            mm = "" + month;
        }
        // year + mm is string concatenation because mm is a String, so the int year is not added
        // numerically.
        return year + mm + dd;
    }

    public static String getDateString(Calendar calendar) {
        // A delay of 0 reads the calendar without moving it.
        return getDateString(calendar, 0);
    }

    /**
     * Summary: 문자열을 UTF-8로 URL 인코딩한다.
     */
    public static String encodeUTF8(String str) {
        String ret = str;
        try {
            // If the charset lookup fails, the input comes back unencoded; URLEncoder also turns
            // spaces into "+".
            ret = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Summary: URL 인코딩된 문자열을 EUC-KR로 디코딩한다.
     */
    public static String decodeEUCKR(String str) {
        String ret = str;
        try {
            // Percent escapes are decoded as EUC-KR bytes and "+" becomes a space; a malformed
            // escape raises IllegalArgumentException, which this catch does not cover.
            ret = URLDecoder.decode(str, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Summary: 바이트 데이터를 입력한 인코딩으로 디코딩한다.
     */
    public static String getEncodeString(byte[] str, String encoding) {
        // Stays null when the charset name is unsupported; Log then concatenates that null as the
        // text "null".
        String ret = null;
        try {
            ret = new String(str, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * byte array 전체를 euc-kr로 변환해주는 함수
     */
    public static String getEncodeString(byte[] str) {
        // Reads str.length, so a null array throws NullPointerException here.
        return getEncodeString(str, 0, str.length);
    }

    /**
     * Summary: 바이트 데이터를 euc-kr로 디코딩한다
     */
    public static String getEncodeString(byte[] str, int len, int offset) {
        String ret = null;
        try {
            // The String constructor takes an offset and then a count, so the second argument is
            // the start index and the third the number of bytes; a range past the array end throws
            // IndexOutOfBoundsException.
            ret = new String(str, len, offset, "euc-kr");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Summary: simple format으로 yyyyMMddHHmmss
     */
    public static Date getDateWithSimpleFormat(String dateString) {
        Date date = null;
        try {
            // Returns null when parsing fails; the formatter is lenient by default, so
            // out-of-range fields such as month 13 roll over instead of failing.
            date = SIMPLE_DATE_FORMAT.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Summary: to default string format 형식으로 변환한다.
     */
    public static String getDefaultDateString(Date date) {
        return Util.DEFAULT_DATE_FORMAT.format(date);
    }

    /**
     * Summary: 문자열 형태의 날짜를 포맷변경한다.
     * 
     * <pre>
     * input: yyyyMMdd
     * output: dateFormat 형식 (예: yyyy.MM.dd)
     * </pre>
     */
    public static String formatDateString(String date, String dateFormat) {
        // For example, "20110503" with "yyyy.MM.dd" gives "2011.05.03"; unparseable input yields
        // null instead of throwing.
        Date date1 = toDate(date, "yyyyMMdd");
        if (date1 == null) {
            return null;
        }
        return formatDate(date1, dateFormat);
    }

    /**
     * Summary: 문자열 형태의 날짜를 포맷변경한다.
     * 
     * <pre>
     * input: yyyyMMddHHmmss 
     * output: dateFormat 형식 (예: yyyy.MM.dd HH:mm)
     * </pre>
     */
    public static String formatDateTimeString(String datetime, String dateFormat) {
        // For example, "20110503143000" with "yyyy.MM.dd HH:mm" gives "2011.05.03 14:30".
        Date date1 = toDate(datetime, "yyyyMMddHHmmss");
        if (date1 == null) {
            return null;
        }
        return formatDate(date1, dateFormat);
    }

    public static Date toDate(String date, String dateFormat) {
        // A new formatter is built on each call; a pattern that SimpleDateFormat rejects throws
        // IllegalArgumentException, while unparseable text only leads to null.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date toDate = null;
        try {
            toDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return toDate;
    }

    public static String formatDate(Date src, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(src);
    }

    // 인접해있는 단어 사이의 원하는 글을 얻어내는 함수.
    // 예를들어 org = "서울B강남", preFix = "서울",
    // postFix = "강남"이면 ret 값은 "B"
    public static String getMiddleString(String org, String prefix, String postfix) {
        String middle = org;
        // Finds the first prefix, then the first postfix at or after the end of that prefix, and
        // returns org unchanged if either is missing. With org "key=42;", prefix "key=" and
        // postfix ";", the search starts at 4, finds ";" at 6 and returns "42".
        if (org.contains(prefix) && org.indexOf(postfix, org.indexOf(prefix) + prefix.length()) >= 0) {
            middle = org.substring(org.indexOf(prefix) + prefix.length(), org.indexOf(postfix, org.indexOf(prefix) + prefix.length()));
        }
        return middle;
    }

    public static String getUTF8String(String unicodeString) {
        String utf8String = unicodeString;
        try {
            // Encodes to UTF-8 bytes, then decodes them with the platform default charset, so the
            // result matches the input only when that default is UTF-8.
            utf8String = new String(unicodeString.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return utf8String;
    }

    public static String nvl(String s) {
        return s == null ? "" : s;
    }

    public static byte[] joinByteArray(byte[] arr1, byte[] arr2) {
        // arr1 fills the front and arr2 follows it; with lengths 2 and 3 the result has 5 bytes,
        // and arr2 starts at index 2.
        byte[] joinedArr = new byte[arr1.length + arr2.length];
        System.arraycopy(arr1, 0, joinedArr, 0, arr1.length);
        System.arraycopy(arr2, 0, joinedArr, arr1.length, arr2.length);
        return joinedArr;
    }

    /*
     * 입력파라미터(amount)에 패턴을 적용하여 예쁘게출력 ex) #,##0
     */
    public static String customFormat(String pattern, String value) {
        String s = "";
        double ho;

        try {
            // A non-numeric value comes back unchanged after the trace is printed, and any other
            // exception gives the empty string. A number goes through the double overload, so
            // "1234567" with "#,##0" gives "1,234,567".
            ho = Double.valueOf(value).doubleValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            System.out.println("NumberFormatException:value=" + value);

            return value;
        } catch (Exception e) {
            return s;
        }

        s = Util.customFormat(pattern, ho);
        return s;
    }

    /*
     * 입력파라미터(amount)에 패턴을 적용하여 예쁘게출력 ex) #,##0
     */
    public static String customFormat(String pattern, long value) {
        // A new formatter is made on each call; a pattern that DecimalFormat rejects throws
        // IllegalArgumentException.
        DecimalFormat myFormatter = new DecimalFormat(pattern);
        String str = myFormatter.format(value);
        return str;
    }

    /*
     * 입력파라미터(amount)에 패턴을 적용하여 예쁘게출력 ex) #,##0
     */
    public static String customFormat(String pattern, double value) {
        // DecimalFormat rounds half-even by default, so with "#,##0" the values 2.5 and 3.5 format
        // as "2" and "4".
        DecimalFormat myFormatter = new DecimalFormat(pattern);
        String str = myFormatter.format(value);
        return str;
    }

    public static String getCommaAmount(long value) {
        return customFormat("#,##0", value);
    }

    public static String getCommaAmount2(double value) {
        // Always shows two decimals with grouping by three, so 1234.5 gives "1,234.50".
        return customFormat("##,###,##0.00", value);
    }

    public static String getCommaAmount(String value) {
        // Unlike customFormat(String, String), Long.parseLong throws NumberFormatException for
        // null, empty or decimal text such as "12.5".
        return customFormat("#,##0", Long.parseLong(value));
    }

    public static String zfill(int val, int len) {
        // len is a minimum width: zfill(42, 5) gives "00042", zfill(-42, 5) gives "-0042", and
        // zfill(123456, 3) stays "123456".
        return String.format("%0" + len + "d", val);
    }

    public static String zfillFloat(double val, int len) {
        // len counts the whole field, including the point and two decimals, so zfillFloat(3.14159,
        // 7) gives "0003.14".
        return String.format("%0" + len + ".2f", val);
    }

    public static void assertEquals(long a, long b) {
        // Throws junit's AssertionFailedError when the values differ, so the junit library must be
        // present at run time.
        Assert.assertEquals(a, b);
    }

    public static void assertTrue(boolean isTrue) {
        Assert.assertTrue(isTrue);
    }

    /**
     * Both branch values are evaluated before the call, unlike an inline ?: expression.
     */
    public static String getIfText(boolean condition, String trueStr, String falseStr) {
        return condition ? trueStr : falseStr;
    }

    public static int getIfValue(boolean condition, int trueVal, int falseVal) {
        return condition ? trueVal : falseVal;
    }

    public static double getIfValue(boolean condition, double trueVal, double falseVal) {
        return condition ? trueVal : falseVal;
    }

    public static double getDoubleValue(String trueVal) {
        // Null or empty text gives 0; any other non-numeric text throws NumberFormatException from
        // the parser.
        return isNotEmpty(trueVal) ? Double.parseDouble(trueVal) : 0;
    }

    public static int getIntegerValue(String trueVal) {
        return isNotEmpty(trueVal) ? Integer.parseInt(trueVal) : 0;
    }

    public static long getLongValue(String trueVal) {
        return isNotEmpty(trueVal) ? Long.parseLong(trueVal) : 0;
    }

    public static String spacefill(int len) {
        String returnValue = "";
        // A zero or negative len yields the empty string.
        for (int i = 0; i < len; i++) {
            returnValue += " ";
        }
        return returnValue;
    }

    public static void addXMLFeild(StringBuilder sb, String fieldName, String fieldValue) {
        // Passes false, so a null or empty value writes nothing.
        addXMLFild(sb, fieldName, fieldValue, false);
    }

    public static void addXMLFild(StringBuilder sb, String fieldName, String fieldValue, boolean isMakeEmptyItem) {
        // With isMakeEmptyItem set, a null value becomes an empty element through nvl. ("code",
        // "A1") appends "<code>A1</code>" plus CRLF, and the value goes in as given, with no
        // character escaping.
        if (isMakeEmptyItem || isNotEmpty(fieldValue)) {
            sb.append("<").append(fieldName).append(">")//
              .append(Util.nvl(fieldValue))//
              .append("</").append(fieldName).append(">")//
              .append(Util.CRLF);
        }
    }

    public static boolean isEmail(String email) {
        if (email == null) {
            return false;
        } else {
            return Pattern.matches("[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+", email.trim());
        }
    }
}
