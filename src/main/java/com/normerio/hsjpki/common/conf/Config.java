package com.normerio.hsjpki.common.conf;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

/**
 * properties file들로부터 설정 내용들을 가져오는 역할을 한다.
 * <p/>
 * 그리고 config.properties 를 꼭 올바른 위치에 올려놓아야만 제대로
 * 작동한다.
 *
 */
public class Config {

    // properties file 들을 로드.
    static final String[] configFiles = {"config.properties", "cert.properties", "message.properties"};
    // properties 집합
    private static Properties properties = new Properties();
    /**
     * Not read anywhere in this class.
     */
    String label = "";

    static {
        // Runs once when the class is first loaded, so the static getters work without creating a
        // Config.
        loadProperties();
    }

    public Config() {
        // Each new Config re-reads all files into the same shared Properties.
        loadProperties();
    }

    // properties 의 결과를 보관하는 static member properties 를 이용해서 조회
    public static String getProperty(String key) {
        return properties.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public static Enumeration propertyNames() {
        return properties.propertyNames();
    }

    public static void list(PrintStream out) {
        properties.list(out);
    }

    public static void list(PrintWriter out) {
        properties.list(out);
    }

    // properties file 들을 다시 읽어들인다.
    public static void reload() throws Exception {
        // Keys already loaded stay; only keys present in the files are overwritten.
        loadProperties();
    }

    // properties file 을 읽어들려서 properties 에 저장한다.
    private static void loadProperties() {
        boolean found = false;
        for (int i = 0; i < configFiles.length; i++) {
            // The names have no leading slash, so they resolve in this class's package on the
            // classpath.
            InputStream propertiesIn = Config.class.getResourceAsStream(configFiles[i]);
            if (propertiesIn != null) {
                try {
                    // Files load in array order into one Properties, so a key in a later file
                    // overrides the same key from an earlier one.
                    properties.load(propertiesIn);
                    found = true;
                } catch (IOException e) {
                    // A read error in one file is only printed; the remaining files still load.
                    e.printStackTrace();
                } finally {
                    try {
                        propertiesIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Warns only when no file at all was loaded; a single missing file is silent.
        if (found ==  false) {
            System.err.println("경고: " + Arrays.toString(configFiles) + " properties file 로드 실패.\n"
                    + "Make sure that the CLASSPATH entry for " + Arrays.toString(configFiles) + " is an absolute path.");
        }
    }
}
