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
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;

public class DTSRequest implements Serializable {

    public DTSRequest() {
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

    public Map getParameterMap() {
        return parameterMap;
    }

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
        if("xstream".equals(ser.str())) {
            XStream xstream;
            xstream = new XStream(new XppDriver());
            xstream.allowTypesByWildcard(new String[] {"com.eltelor.**"});
            return (DTSRequest)xstream.fromXML(mes.str());
        } else {
            ByteArrayInputStream bais = new ByteArrayInputStream(mes.str().getBytes());
            XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(bais));
            return (DTSRequest)decoder.readObject();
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
            encoder.close();
            baos.close();
            s = new String(baos.toByteArray());
        }
        String tmp = "";
        tmp += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        tmp += "<processDTSRequest>";
        tmp += "<serializer>" + serializer + "</serializer>";
        tmp += "<message>";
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
}
