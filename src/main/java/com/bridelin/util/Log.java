/*
 * Filters log calls by a process-wide minimum severity and forwards the ones that pass to
 * android.util.Log. Each of the e, w, i, d and v wrappers fixes a severity and hands off to a log
 * overload. That overload asks isLoggable whether the severity meets the threshold in
 * prefLogLevel, builds the message text only if it does, and passes it to logThis, which picks the
 * matching Android call. The threshold is shared static state that changes only through
 * setLogLevel.
 */
package com.bridelin.util;

import java.nio.ByteBuffer;

public class Log {
    /**
     * isLoggable compares these numbers directly, so their rising order from VERBOSE to ERROR
     * decides which messages pass a threshold.
     */
    public static final int VERBOSE = 1;

    public static final int DEBUG = 2;

    public static final int INFO = 3;

    public static final int WARNING = 4;

    public static final int ERROR = 5;

    /**
     * Starts at the lowest severity, so every message is written until setLogLevel raises it.
     */
    private static int prefLogLevel = Log.VERBOSE;

    /**
     * A call with a single message string binds here rather than to the Object... form, because
     * Java tries fixed-arity overloads first.
     */
    public static void e(String tag, String values) {
        log(ERROR, tag, values);
    }

    public static void e(String tag, String msg1, int value) {
        log(ERROR, tag, msg1, value);
    }

    public static void e(String tag, String msg1, byte[] value) {
        log(ERROR, tag, msg1, value);
    }

    public static void e(String tag, String msg1, ByteBuffer buffer) {
        log(ERROR, tag, msg1, buffer);
    }

    /**
     * A call such as e("T", "a", "b") lands here because no fixed-arity overload takes three
     * strings.
     */
    public static void e(String tag, Object... values) {
        log(ERROR, tag, values);
    }

    public static void w(String tag, String values) {
        log(WARNING, tag, values);
    }

    public static void w(String tag, String msg1, int value) {
        log(WARNING, tag, msg1, value);
    }

    public static void w(String tag, String msg1, byte[] value) {
        log(WARNING, tag, msg1, value);
    }

    public static void w(String tag, String msg1, ByteBuffer buffer) {
        log(WARNING, tag, msg1, buffer);
    }

    public static void w(String tag, Object... values) {
        log(WARNING, tag, values);
    }

    public static void i(String tag, String values) {
        log(INFO, tag, values);
    }

    public static void i(String tag, String msg1, int value) {
        log(INFO, tag, msg1, value);
    }

    public static void i(String tag, String msg1, byte[] value) {
        log(INFO, tag, msg1, value);
    }

    public static void i(String tag, String msg1, ByteBuffer buffer) {
        log(INFO, tag, msg1, buffer);
    }

    public static void i(String tag, Object... values) {
        log(INFO, tag, values);
    }

    public static void d(String tag, String values) {
        log(DEBUG, tag, values);
    }

    public static void d(String tag, String msg1, int value) {
        log(DEBUG, tag, msg1, value);
    }

    public static void d(String tag, String msg1, byte[] value) {
        log(DEBUG, tag, msg1, value);
    }

    public static void d(String tag, String msg1, ByteBuffer buffer) {
        log(DEBUG, tag, msg1, buffer);
    }

    public static void d(String tag, Object... values) {
        log(DEBUG, tag, values);
    }

    public static void v(String tag, String values) {
        log(VERBOSE, tag, values);
    }

    public static void v(String tag, String msg1, int value) {
        log(VERBOSE, tag, msg1, value);
    }

    public static void v(String tag, String msg1, byte[] value) {
        log(VERBOSE, tag, msg1, value);
    }

    public static void v(String tag, String msg1, ByteBuffer buffer) {
        log(VERBOSE, tag, msg1, buffer);
    }

    public static void v(String tag, Object... values) {
        log(VERBOSE, tag, values);
    }

    public static void log(int logLevel, String tag, String msg1) {
        if (isLoggable(prefLogLevel, logLevel)) {
            logThis(logLevel, tag, msg1);
        }
    }

    public static void log(int logLevel, String tag, String msg1, int value) {
        if (isLoggable(prefLogLevel, logLevel)) {
            logThis(logLevel, tag, msg1 + value);
        }
    }

    /**
     * The bytes are decoded only after the threshold check passes, so filtered calls skip the
     * EUC-KR conversion.
     */
    public static void log(int logLevel, String tag, String msg1, ByteBuffer value) {
        if (isLoggable(prefLogLevel, logLevel)) {
            logThis(logLevel, tag, msg1 + getValueString(value));
        }
    }

    public static void log(int logLevel, String tag, String msg1, byte[] value) {
        if (isLoggable(prefLogLevel, logLevel)) {
            logThis(logLevel, tag, msg1 + getValueString(value));
        }
    }

    public static void log(int logLevel, String tag, String msg1, String value) {
        if (isLoggable(prefLogLevel, logLevel)) {
            logThis(logLevel, tag, msg1 + value);
        }
    }

    public static void log(int logLevel, String tag, Object... value) {
        if (isLoggable(prefLogLevel, logLevel)) {
            // An Object[] argument fits the Object... overload of getValueString more specifically
            // than the Object one, so the elements are joined, not decoded.
            logThis(logLevel, tag, getValueString(value));
        }
    }

    /**
     * Any level other than ERROR, WARNING, INFO or DEBUG, including values outside 1 to 5, falls
     * to the default branch and is written as verbose.
     */
    public static void logThis(int logLevel, String tag, String msg) {
        switch (logLevel) {
            case Log.ERROR:
                android.util.Log.e(tag, msg);
                break;

            case Log.WARNING:
                android.util.Log.w(tag, msg);
                break;

            case Log.INFO:
                android.util.Log.i(tag, msg);
                break;

            case Log.DEBUG:
                android.util.Log.d(tag, msg);
                break;

            default:
                android.util.Log.v(tag, msg);
                break;
        }
    }

    /**
     * Joins the elements with no separator, using String.valueOf semantics: a null element shows
     * as "null", and a byte[] element prints as its array identity text, not as decoded
     * characters.
     */
    private static String getValueString(Object... values) {
        StringBuilder sb = new StringBuilder();

        for (Object val : values) {
            sb.append(val);
        }
        String valueString = sb.toString();
        return valueString;
    }

    /**
     * Decodes byte data as EUC-KR. A ByteBuffer contributes its whole backing array from array(),
     * whatever its position and limit. A null value yields the text "null".
     */
    private static String getValueString(Object value) {
        String valueString = "null";

        if (value == null) {
        } else if (value instanceof Integer) {
            valueString = value.toString();
        } else if (value instanceof byte[]) {
            valueString = Util.getEncodeString((byte[]) value, "euc-kr");
        } else if (value instanceof ByteBuffer) {
            valueString = Util.getEncodeString(((ByteBuffer) value).array(), "euc-kr");
        } else {
            valueString = value.toString();
        }

        return valueString;
    }

    /**
     * Applies to every later call in the process; for example, WARNING (4) suppresses DEBUG (2)
     * and INFO (3), while ERROR (5) still logs.
     */
    public static void setLogLevel(int level) {
        prefLogLevel = level;
    }

    /**
     * The threshold comes first and the message severity second, and the message passes unless the
     * threshold is greater: with threshold 3, severity 2 gives false, while 3 or more gives true.
     */
    private static boolean isLoggable(int logLevel, int spLevel) {
        boolean loggable = true;

        if (logLevel > spLevel) {
            loggable = false;
        }
        return loggable;
    }
}
