/*
 * Wraps one result value for transfer in the same way as DTSRequest. toXML encodes the object with
 * XStream or XMLEncoder and places the text as CDATA in a response element with a prolog and the
 * serializer name; getResponse decodes it back. The serializer is "default" unless setSerializer
 * changes it. Bean-encoded messages must pass DTSRequest.checkBeans before XMLDecoder reads them.
 */
package com.eltelor.dts.util;

import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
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

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;

public class DTSResponse implements Serializable {

    public DTSResponse() {
        serializer = "default";
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String getSerializer() {
        return serializer;
    }

    public void setSerializer(String serializer) {
        this.serializer = serializer;
    }

    public static DTSResponse getResponse(Document doc) throws TransformerException {
        String EXPR = "/response/serializer/text()";
        XObject ser = XPathAPI.eval(doc, EXPR);
        EXPR = "/response/message/text()";
        XObject mes = XPathAPI.eval(doc, EXPR);
        // The serializer named in the document decides the decoder, and only com.eltelor types are
        // allowed on the XStream path.
        if("xstream".equals(ser.str())) {
            XStream xstream;
            xstream = new XStream(new XppDriver());
            xstream.allowTypesByWildcard(new String[] {"com.eltelor.**"});
            return (DTSResponse)xstream.fromXML(mes.str());
        } else {
            ByteArrayInputStream bais = new ByteArrayInputStream(mes.str().getBytes());
            DTSRequest.checkBeans(bais);
            XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(bais));
            return (DTSResponse)decoder.readObject();
        }
    }

    /**
     * Parses the string into a Document first, then reads it like the other overload.
     */
    public static DTSResponse getResponse(String xml) throws TransformerException, XMLException {
        return getResponse(XML.parse(xml, null, false));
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
            // Closing the encoder flushes all output into baos before its bytes are taken.
            encoder.close();
            baos.close();
            s = new String(baos.toByteArray());
        }
        String tmp = "";
        // The root name and the element layout match the XPath paths that getResponse reads.
        tmp = tmp + XML.createProlog("response", "http://eltelor.com/dtd/apelonserver/admin/result.dtd", false);
        tmp += "<response>";
        tmp += "<serializer>" + getSerializer() + "</serializer>";
        tmp += "<message>";
        String escaped = DTSXMLFactory.replaceControlChars(s, ' ');
        tmp += XML.asCdata(escaped);
        tmp += "</message>";
        tmp += "</response>";
        return tmp;
    }

    private Object value;
    private String serializer;
    public static final String TAG = "response";
}
