package com.normerio.hsjpki.common.conf;

import com.normerio.hsjpki.common.util.EncodingConverter;
import com.normerio.hsjpki.common.util.StringFormatter;

/**
 * properties 조회를 위한 class
 */
public class ConfigAccessor {
    /**
     * Shared by all callers of the static getters.
     */
    static StringFormatter decoder = new	StringFormatter();

    // int 값 조회. ;; 디폴트는 0 이지만, defaultValue 를 지정해서 접근가능하다.
    // int getInt(String, int)
    public static int getInt(String name, int defaultValue) {
        int result = 0;
        try {
            // Any exception from the lookup or conversion yields defaultValue instead of 0.
            result = decoder.toIntSafe(Config.getProperty(name));
        } catch (Exception e) {
            result = defaultValue;
        }

        return result;
    }

    // String 값 조회;
    // String getString(String)
    public static String getString(String name) {
        String result = Config.getProperty(name);

        // Every string value is passed through the EUC-KR re-encoding before it is returned.
        return EncodingConverter.reencodeEucKr(result);
    }

    // int 값 조회. // int getInt(String)
    // 조회에 실패하면 0 으로 반환한다.
    public static int getInt(String name) {
        int result = 0;
        try {
            result = decoder.toIntSafe(Config.getProperty(name));
        } catch (Exception e) {
            // Unlike the two-argument form, a failure here always yields 0.
            result = 0;
        }

        return result;
    }

    // booelan 값 조회.
    // boolean getBoolean (property)
    public static boolean getBoolean(String name) {
        try {
            // Boolean(String) is true only for "true", ignoring case; a missing key or any other
            // text gives false.
            return new Boolean(Config.getProperty(name)).booleanValue();
        } catch (Exception e) {
            throw new IllegalArgumentException("Illegal Boolean Key : " + name);
        }
    }

}
