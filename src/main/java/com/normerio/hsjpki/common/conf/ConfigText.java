package com.normerio.hsjpki.common.conf;

import com.normerio.hsjpki.common.util.EncodingConverter;
import com.normerio.hsjpki.common.util.StringFormatter;

/**
 * properties 로부터 문자열 값을 조회하기 위한 접근 클래스이다.
 *
 */
public class ConfigText {
    StringFormatter decoder = new StringFormatter();

    // 주어진 stmt 인자에 대한 String type 값을 리턴한다.
    public static String getString(String stmt) {
        String result = Config.getProperty(stmt);
        // Uses the same re-encoding as ConfigAccessor.getString, so both return the same text for
        // a key.
        return EncodingConverter.reencodeEucKr(result);
    }
}
