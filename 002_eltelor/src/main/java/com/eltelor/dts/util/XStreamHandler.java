/*
 * Converts DTSMessage objects to and from XML with one shared, statically configured XStream,
 * adding a prolog for the "msg" root on output.
 */
package com.eltelor.dts.util;

import com.eltelor.common.xml.XML;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XppDriver;

public class XStreamHandler {

    public XStreamHandler() {
    }

    public static void foo() {
    }

    public static String createMessageXML(DTSMessage message) {
        return xmlProlog + xstream.toXML(message);
    }

    public static DTSMessage createMessage(String xml) {
        // Everything before the first "<msg>", such as the prolog, is cut off before XStream reads
        // the text. Input without "<msg>" makes indexOf return -1, and substring then throws.
        xml = xml.substring(xml.indexOf("<msg>"));
        return (DTSMessage)xstream.fromXML(xml);
    }

    private static XStream xstream = new XStream(new XppDriver());
    private static final String TAG = "msg";
    private static String xmlProlog;
    static Class dtsMessageClass;
    static Class transferObjectClass;
    static {
        xstream.allowTypesByWildcard(new String[] {"com.eltelor.**"});
        // Short XML names for the message and transfer object types.
        xstream.alias("msg", (dtsMessageClass != null) ? dtsMessageClass : (dtsMessageClass = classForName("com.eltelor.dts.util.DTSMessage")));
        xstream.alias("dt", (transferObjectClass != null) ? transferObjectClass : (transferObjectClass = classForName("com.eltelor.dts.common.DTSTransferObject")));
        // The transfer object's namespaceId field appears as "nsId" in the XML.
        xstream.aliasField("nsId",(transferObjectClass != null) ? transferObjectClass : (transferObjectClass = classForName("com.eltelor.dts.common.DTSTransferObject")), "namespaceId");
    }

	// Loads a class by name, turning a missing class into an error.
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static {
        xmlProlog = XML.createProlog("msg", "http://eltelor.com/dtd/apelonserver/admin/result.dtd", false);
    }
}
