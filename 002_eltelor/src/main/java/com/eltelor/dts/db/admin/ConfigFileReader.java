/*
 * Reads one import configuration file when the object is built, using ParseConfig, and keeps its
 * property map and namespace list for later lookups. Getters either look up a ConfigConstants key
 * in the map or search the namespace list for a name whose type tag and role tag match. The parse
 * has to finish in the constructor before any getter is called, because every getter reads the
 * cached fields. main is a console tool that asks for a file name, prints the fields that fit the
 * file's content type, then lists every property whose key starts with "CRC".
 */
package com.eltelor.dts.db.admin;

import com.eltelor.common.util.db.ParseConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigFileReader {

    /**
     * The DTD name and its location go to ParseConfig together with ParseConfig.class, so the
     * parser can resolve the DTD the configuration file declares.
     */
    public static final String DTD_NAME = "dbconfig.dtd";
    public static final String DTD_URL = "http://eltelor.com/dtd/" + "util/db/" + DTD_NAME;

    private ParseConfig parseConfig;
    private String filePath = "";
    /**
     * Both fields stay null until initConfig runs. After that they hold whatever ParseConfig
     * returned.
     */
    private Map propsMap = null;
    private List nspList = null;

    /**
     * If parsing fails, the exception leaves the constructor and no reader is created.
     */
    public ConfigFileReader(String fn) throws Exception {
        filePath = fn;
        initConfig();
    }

    /**
     * parseForConnection must run first, because getProperties and getNamespaces return what that
     * parse produced.
     */
    private void initConfig() throws Exception {
        parseConfig = new ParseConfig(DTD_URL, ParseConfig.class, DTD_NAME);
        parseConfig.parseForConnection(filePath);
        propsMap = parseConfig.getProperties();
        nspList = parseConfig.getNamespaces();
    }

    /**
     * Map.get gives null for a missing key. A value that is not a String would throw
     * ClassCastException at the cast.
     */
    public String getProperty(String key) {
        return (String) propsMap.get(key);
    }

    /**
     * Returns the same map object on every call, not a copy built here.
     */
    public Map getProperties() {
        return propsMap;
    }

    public List getNamespaces() {
        return nspList;
    }

    public String getContentType() {
        return getProperty(ConfigConstants.CONTENT_TYPE);
    }

    /**
     * Differs from getSourceName only in the type tag it matches: ADD_TAG instead of TYPE_TAG.
     * Both pair it with the "source" role.
     */
    public String getNamespaceName() {
        return getNamespaceName(ConfigConstants.ADD_TAG, ConfigConstants.SOURCE_NAMESPACE_NAME);
    }

    public String getCurrentVersion() {
        return getProperty(ConfigConstants.CURRENT_VERSION_NAME);
    }

    public String getNewVersion() {
        return getProperty(ConfigConstants.NEW_VERSION_IN);
    }

    public String getVersionNumber() {
        return getProperty(ConfigConstants.VERSION_NUMBER);
    }

    public String getSourceName() {
        return getNamespaceName(ConfigConstants.TYPE_TAG, ConfigConstants.SOURCE_NAMESPACE_NAME);
    }

    public String getSourceCurrentVersion() {
        return getProperty(ConfigConstants.CURRENT_VERSION_SOURCE_NAME);
    }

    public String getTargetName() {
        return getNamespaceName(ConfigConstants.TYPE_TAG, ConfigConstants.TARGET_NAMESPACE_NAME);
    }

    public String getTargetCurrentVersion() {
        return getProperty(ConfigConstants.CURRENT_VERSION_TARGET_NAME);
    }

    public String getAssociationName() {
        return getNamespaceName(ConfigConstants.TYPE_TAG, ConfigConstants.ASSOCIATION_NAMESPACE_NAME);
    }

    public String getAssociationCurrentVersion() {
        return getProperty(ConfigConstants.CURRENT_VERSION_ASSOCIATION_NAME);
    }

    // Without a match, the name of the last namespace entry (or "") is returned.
    private String getNamespaceName(String type, String namespaceTag) {
        String namespaceName = "";

        // Each entry is a List holding the name at index 0, the type tag at index 1 and the role
        // tag at index 2. For example, with entries ["A","type","source"] and
        // ["B","type","target"], getTargetName skips A because its role does not match, then
        // returns "B".
        for (int i = 0; i < nspList.size(); i++) {
            List nsList = (List) nspList.get(i);
            namespaceName = (String) nsList.get(0);
            String nsTag = (String) nsList.get(1);

            if (nsTag != null && nsTag.equals(type)) {
                // Index 2 is read only after the type tag matches. Entries with any other tag are
                // never read past index 1.
                String nsSourceTag = (String) nsList.get(2);
                if (nsSourceTag != null && nsSourceTag.equals(namespaceTag)) {
                    return namespaceName;
                }
            }
        }

        return namespaceName;
    }

    public static void main(String[] args) {
        try {
            System.out.println(System.getProperty("user.dir"));
            System.out.println("** This program parses a subscription "
                    + "import XML configuration file and report all properties. **");
            System.out.println(">> Enter XML import configuration filename : ");
            BufferedReader userInput = new BufferedReader(new InputStreamReader(System.in));

            // readLine returns null at end of input, and then nothing is parsed.
            String fileName = userInput.readLine();

            if (fileName != null) {
                File file = new File(fileName);
                String absolutePath = file.getAbsolutePath();

                System.out.println("Parsing content file: " + absolutePath);
                ConfigFileReader fr = new ConfigFileReader(fileName);

                String contentType = fr.getContentType();
                if (contentType != null) {
                    System.out.println("Content type = " + contentType);
                }

                // All comparisons ignore case. The literals "fullmap" and "diffmap" therefore
                // match the FULL_MAP_CONTENT and DIFF_MAP_CONTENT values. Any other content type
                // prints no type-specific fields, but the CRC listing below still runs.
                if (contentType != null) {
                    if (contentType.equalsIgnoreCase(ConfigConstants.FULL_CONTENT)) {
                        System.out.println("Namespace name = " + fr.getNamespaceName());
                        System.out.println("Namespace name new version = " + fr.getNewVersion());
                    } else if (contentType.equalsIgnoreCase(ConfigConstants.DIFF_CONTENT)) {
                        System.out.println("Namespace name = " + fr.getNamespaceName());
                        System.out.println("Namespace name new version = " + fr.getNewVersion());
                        System.out.println("Namespace name current version = " + fr.getCurrentVersion());
                    } else if (contentType.equalsIgnoreCase("fullmap")) {
                        System.out.println("Source Namespace name = " + fr.getSourceName());
                        System.out.println("Source Namespace version = " + fr.getSourceCurrentVersion());
                        System.out.println("Target Namespace name = " + fr.getTargetName());
                        System.out.println("Target Namespace version = " + fr.getTargetCurrentVersion());
                        System.out.println("Association Namespace name = " + fr.getAssociationName());
                        System.out.println("Association Namespace version = " + fr.getAssociationCurrentVersion());
                    } else if (contentType.equalsIgnoreCase("diffmap")) {
                        System.out.println("Source Namespace name = " + fr.getSourceName());
                        System.out.println("Source Namespace version = " + fr.getSourceCurrentVersion());
                        System.out.println("Target Namespace name = " + fr.getTargetName());
                        System.out.println("Target Namespace version = " + fr.getTargetCurrentVersion());
                        System.out.println("Association Namespace name = " + fr.getAssociationName());
                        System.out.println("Association Namespace version = " + fr.getAssociationCurrentVersion());
                    }

                    Map attMap = fr.getProperties();
                    Set keys = attMap.keySet();
                    Iterator iter = keys.iterator();
                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        // Upper-casing the key first means "crc" and "Crc" prefixes are listed
                        // too.
                        if (key.toUpperCase().startsWith("CRC")) {
                            System.out.println(key + " = " + fr.getProperty(key));
                        }
                    }
                }

                userInput.close();
            }
        } catch (Exception ex) {
            // Parse failures from the constructor end up here too: the stack trace is printed and
            // main returns normally.
            ex.printStackTrace();
        }
    }
}
