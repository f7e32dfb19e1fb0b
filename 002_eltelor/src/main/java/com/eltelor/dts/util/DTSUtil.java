/*
 * Offers length checks for string property values and a lazily loaded, cached copy of the server
 * configuration file.
 */
package com.eltelor.dts.util;

import com.eltelor.common.log4j.Categories;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class DTSUtil {

    public DTSUtil() {
    }

    /**
     * Returns null for null input and otherwise the trimmed value. A positive minLength rejects
     * blank and short values, and maxLength always applies. For example, checkValue("Name", "  ab
     * ", 3, 10) trims to "ab", of length 2, and throws. With minLength 0, an all-blank value comes
     * back as "".
     */
    public static String checkValue(String propName, String val, int minLength, int maxLength) {
        if(val == null)
            return null;
        val = val.trim();
        int valLen = val.length();
        if(minLength > 0) {
            if(valLen == 0)
                throw new IllegalArgumentException(propName + " should not be blank.");
            if(valLen < minLength)
                throw new IllegalArgumentException(propName + " length cannot be less than " + minLength + " characters.");
        }
        if(valLen > maxLength)
            throw new IllegalArgumentException(propName + " length should not exceed " + maxLength + " characters.");
        else
            return val;
    }

    /**
     * Uses a minimum of 1, so blank values are refused.
     */
    public static String checkValue(String propName, String val, int maxLength) {
        return checkValue(propName, val, 1, maxLength);
    }

    /**
     * Loads once, from the path in the dtsserver.config system property or a relative default. A
     * missing or unreadable file is only logged, and the empty or partly filled Properties is
     * still cached, so later calls do not retry.
     */
    public static Properties getDtsServerConfig() {
        if(dtsServerConfig == null) {
            String configFileName = System.getProperty("dtsserver.config", "server/dtsserver.properties");
            dtsServerConfig = new Properties();
            BufferedInputStream bs = null;
            try {
                bs = new BufferedInputStream(new FileInputStream(configFileName));
                dtsServerConfig.load(bs);
            }
            catch(FileNotFoundException e) {
                Categories.data().warn("DTS Server Config File [" + configFileName + "] is not found.", e);
            }
            catch(IOException e) {
                Categories.data().warn("DTS Server Config File [" + configFileName + "] could not be loaded.", e);
            }
            finally {
                try {
                    if(bs != null)
                        bs.close();
                }
                catch(IOException e) {
                    Categories.dataDb().warn("DTS Server Config File [" + configFileName + "] is not closed.", e);
                }
            }
        }
        return dtsServerConfig;
    }

    private static Properties dtsServerConfig;
}
