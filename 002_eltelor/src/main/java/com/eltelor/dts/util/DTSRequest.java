/*
 * Carries a request type and a parameter map as XML. toXML serializes the object with XStream when
 * serializer is "xstream" and with XMLEncoder otherwise, then wraps the text in a
 * processDTSRequest element that names the serializer and holds the message as CDATA. getRequest
 * reads those two parts back by XPath and decodes with the matching library. On the XStream path
 * only com.eltelor types are allowed; on the bean path checkBeans must accept the message before
 * XMLDecoder reads it.
 */
package com.eltelor.dts.util;

import com.eltelor.common.xml.XML;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DTSRequest implements Serializable {

    public DTSRequest() {
        // Only the value "xstream" changes the encoding; any other value of the property selects
        // XMLEncoder.
        serializer = System.getProperty("api.xml.serializer", "default");
        parameterMap = new HashMap();
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setParameter(Object key, Object value) {
        parameterMap.put(key, value);
    }

    public Object getParameter(Object key) {
        return parameterMap.get(key);
    }

    /**
     * Returns the live map rather than a copy, so changes made through it are seen by
     * getParameter.
     */
    public Map getParameterMap() {
        return parameterMap;
    }

    /**
     * A null map makes later setParameter and getParameter calls throw NullPointerException.
     */
    public void setParameterMap(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    public String getSerializer() {
        return serializer;
    }

    public static DTSRequest getRequest(Document doc) throws TransformerException {
        String EXPR = "/processDTSRequest/serializer/text()";
        XObject ser = XPathAPI.eval(doc, EXPR);
        EXPR = "/processDTSRequest/message/text()";
        XObject mes = XPathAPI.eval(doc, EXPR);
        // The decoder is chosen from the serializer text inside the document, not from this JVM's
        // property, so either format is read.
        if("xstream".equals(ser.str())) {
            XStream xstream;
            xstream = new XStream(new XppDriver());
            xstream.allowTypesByWildcard(new String[] {"com.eltelor.**"});
            return (DTSRequest)xstream.fromXML(mes.str());
        } else {
            // getBytes uses the platform default charset. The same stream is checked and then
            // decoded, which works because checkBeans resets it.
            ByteArrayInputStream bais = new ByteArrayInputStream(mes.str().getBytes());
            checkBeans(bais);
            XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(bais));
            return (DTSRequest)decoder.readObject();
        }
    }

    /**
     * Refuses, before XMLDecoder reads it, a bean message with more than XMLEncoder writes for
     * requests, responses and subset expressions: project, java.util, tree node, wrapper and String
     * objects and arrays, filled through properties and collection methods; no DTD. Leaves the
     * stream at its start.
     */
    public static void checkBeans(ByteArrayInputStream in) throws TransformerException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.newSAXParser().parse(in, new DefaultHandler() {
                public void startElement(String uri, String local, String name, Attributes atts) throws SAXException {
                    String type = atts.getValue("class");
                    String method = atts.getValue("method");
                    String property = atts.getValue("property");
                    // Each element must be a bean tag, with a method, if any, from BEAN_METHODS,
                    // and no property named "class" in any letter case. A class on "java" must be
                    // exactly java.beans.XMLDecoder. Elsewhere a class is allowed only with no
                    // method or property, and only if it is a com.eltelor type, a direct java.util
                    // class, or listed in BEAN_CLASSES. "java.util." is ten characters long, so
                    // indexOf('.', 10) finds any further dot: java.util.HashMap gives -1 and
                    // passes, while java.util.concurrent.X is refused.
                    boolean ok = BEAN_ELEMENTS.contains(name) && (method == null || BEAN_METHODS.contains(method))
                        && !"class".equalsIgnoreCase(property)
                        && (type == null || (name.equals("java") ? type.equals("java.beans.XMLDecoder")
                            : method == null && property == null && (type.startsWith("com.eltelor.")
                                || type.startsWith("java.util.") && type.indexOf('.', 10) < 0 || BEAN_CLASSES.contains(type))));
                    // Every attribute name must also be in BEAN_ATTRIBUTES; a single unknown
                    // attribute turns ok false.
                    for (int i = 0; i < atts.getLength(); i++) {
                        ok = ok && BEAN_ATTRIBUTES.contains(atts.getQName(i));
                    }
                    if (!ok) {
                        throw new SAXException("Not allowed in a request or response: <" + name + "> " + type + " " + method);
                    }
                }
            });
            in.reset();
        } catch (Exception e) {
            throw new TransformerException(e);
        }
    }

    public String toXML() throws IOException {
        String s;
        if("xstream".equals(serializer)) {
            XStream xstream = new XStream(new XppDriver());
            s = xstream.toXML(this);
        } else {
            ByteArrayOutputStream baos = null;
            XMLEncoder encoder = null;
            baos = new ByteArrayOutputStream();
            encoder = new XMLEncoder(new BufferedOutputStream(baos));
            encoder.writeObject(this);
            // Closing the encoder flushes it into baos before the bytes are read; reading them
            // earlier could give an incomplete document.
            encoder.close();
            baos.close();
            s = new String(baos.toByteArray());
        }
        String tmp = "";
        tmp += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        tmp += "<processDTSRequest>";
        tmp += "<serializer>" + serializer + "</serializer>";
        tmp += "<message>";
        // The element names written here are the ones that getRequest's XPath expressions read
        // back.
        String escaped = DTSXMLFactory.replaceControlChars(s, ' ');
        tmp += XML.asCdata(escaped);
        tmp += "</message>";
        tmp += "</processDTSRequest>";
        return tmp;
    }

    private String requestType;
    private String serializer;
    public static final String TAG = "processDTSRequest";
    private Map parameterMap;
    /**
     * Allow-lists used by checkBeans: element names, attribute names, method names, and the extra
     * class names allowed beyond com.eltelor types and direct java.util classes.
     */
    private static final List BEAN_ELEMENTS = Arrays.asList(new String[] {"java", "object", "void", "array", "null",
        "string", "char", "boolean", "byte", "short", "int", "long", "float", "double"});
    private static final List BEAN_ATTRIBUTES = Arrays.asList(new String[] {"version", "class", "id", "idref",
        "property", "method", "index", "length", "code"});
    private static final List BEAN_METHODS = Arrays.asList(new String[] {"add", "put", "set", "remove", "clear"});
    private static final List BEAN_CLASSES = Arrays.asList(new String[] {"java.lang.String", "java.lang.Boolean",
        "java.lang.Integer", "java.lang.Long", "java.lang.Short", "java.lang.Byte", "java.lang.Double",
        "java.lang.Float", "java.lang.Character", "javax.swing.tree.DefaultMutableTreeNode", "boolean", "byte", "short", "int", "long", "float", "double", "char"});
}
