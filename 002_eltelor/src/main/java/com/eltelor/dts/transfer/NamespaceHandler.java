package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.ContentVersion;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceType;

import java.text.SimpleDateFormat;

import org.xml.sax.SAXException;

/**
 * Handles namespace, content version and authority elements and their lists.
 */
public class NamespaceHandler extends DTSSaxHandler {

  final static String HANDLER_NAME = "namespace";
  final static String VERSION_HANDLER_NAME = "contentversion";
  final static String AUTHORITY_HANDLER_NAME = "authority";

  /**
   * These fields belong to the handler, not to one element. Apart from linkedNSId and date, a value stays
   * in place for later elements until an attribute sets it again.
   */
  private NamespaceType namespaceType;
  private boolean isWritable;
  private char referencedBy;
  private String authorityDesc;
  private int authorityId;
  private boolean local;
  private char semanticType;
  private int linkedNSId = -1;
  private java.util.Date date;
  /**
   * SimpleDateFormat is not thread-safe. Each handler keeps its own instance.
   */
  private java.text.DateFormat format;

  public NamespaceHandler() {
    handlerName = HANDLER_NAME;
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/namespace.dtd", com.eltelor.dts.dtd.common.DTD.class, "namespace.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/namespaceresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "namespaceresult.dtd");

    format = new SimpleDateFormat("yyyy-MM-dd");
  }
  
  public void setReferencedBy(String cs) {
    // Only the first character is kept. An empty string throws StringIndexOutOfBoundsException.
    referencedBy = cs.charAt(0);
  }

  public void setAuthorityDesc(String desc) {
    authorityDesc = desc;
  }

  /**
   * description and authorityDesc write the same field, so whichever setter runs last wins.
   */
  public void setDescription(String desc) {
    authorityDesc = desc;
  }

  public void setAuthorityId(String value) {
    authorityId = Integer.parseInt(value);
  }
  
  public void setLocal(String value) {
    // Only exactly "T" gives true. "t" or "true" give false.
    local = value.equals("T");
  }
  
  public void setSemanticType(String st) {
    semanticType = st.charAt(0);
  }
  
  public void setType(String value) throws IllegalArgumentException {
    // An empty value throws StringIndexOutOfBoundsException. An unknown first character throws
    // IllegalArgumentException from getNamespaceType.
    namespaceType = getNamespaceType(value.charAt(0));
  }
  
  /**
   * Only 'O', 'T', 'C' and 'E' map to a NamespaceType. Any other character throws.
   */
  private NamespaceType getNamespaceType(char c) throws IllegalArgumentException {
    if (c == 'O') {
      return NamespaceType.ONTYLOG;
    }
    else if (c == 'T') {
      return NamespaceType.THESAURUS;
    }
    else if (c == 'C') {
      return NamespaceType.CONNECTION;
    }
    else if (c == 'E') {
      return NamespaceType.ONTYLOG_EXTENSION;
    }
    else {
      throw new IllegalArgumentException("Invalid namespace type character code:  " + c);
    }

  }
  
  public void setWritable(String tf) {
      isWritable = tf.equals("T");
  }
  
  public void setLinkedNSId(String value) {
    linkedNSId = Integer.parseInt(value);
  }

  public void setReleaseDate(String value) throws java.text.ParseException {
    // The pattern is yyyy-MM-dd, and SimpleDateFormat parses leniently by default, so an
    // out-of-range month or day rolls over rather than failing. A value that doesn't start with a
    // parseable date throws ParseException.
    date = format.parse(value);
  }


  /** 
   * called whenever an start tag is reached.
   */
  public void startElement(String namespaceURI, String localName, String qname,
    org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {

    if (localName.equals("namespaces")      ||
        localName.equals("contentversions") ||
        localName.equals("authorities")     ||
        localName.equals(HANDLER_NAME)      ||
        localName.equals(VERSION_HANDLER_NAME) ||
        localName.equals(AUTHORITY_HANDLER_NAME)) {

      // List elements also get a fresh entry, so fields read at their end tag come from the
      // element just closed.
      dtsObjectEntry = new DTSObjectEntry();
      processSelf(namespaceURI, localName, qname, atts);
    }
    else {
      delegateEvent(namespaceURI, localName, qname, atts);
    }
  }

  /** 
   * called whenever an end tag is reached.
   * @param name - name of the element that has ended.
   */
  public void endElement(String namespaceURI, String localName, String name)
    throws SAXException {
      super.endElement(namespaceURI, localName, name);
      // Size is taken after super.endElement and before this tag's own push. At a list end, every
      // entry on the stack is collected.
      int size = stack.size();
      if (localName.equals("null")) {
        targetObject = null;
        return;
      }
      else if (localName.equals("namespaces")) {
        Namespace[] nsArray = new Namespace[size];
        // The array is filled from its last slot to keep document order. With two namespaces
        // pushed, size is 2: the top one goes to [1], the first to [0].
        while(--size >= 0) {
          nsArray[size] = (Namespace) stack.pop();
        }
        targetObject = nsArray;
      }
      else if (localName.equals("contentversions")) {
        ContentVersion[] versionArray = new ContentVersion[size];
        while(--size >= 0) {
          versionArray[size] = (ContentVersion) stack.pop();
        }
        targetObject = versionArray;
      }
      else if (localName.equals("authorities")) {
        Authority[] authorityArray = new Authority[size];
        while(--size >= 0) {
          authorityArray[size] = (Authority) stack.pop();
        }
        targetObject = authorityArray;
      }
      else if (localName.equals(HANDLER_NAME)) {
        targetObject = new Namespace(dtsObjectEntry.name,
                                        dtsObjectEntry.id,
                                        dtsObjectEntry.code,
                                        new Authority(authorityDesc, authorityId),
                                        namespaceType, linkedNSId, isWritable, local);
        // The reset makes a namespace without a linkedNSId attribute get -1 instead of the
        // previous namespace's value.
        linkedNSId = -1;
      }
      else if (localName.equals(VERSION_HANDLER_NAME)) {
        targetObject = new ContentVersion(dtsObjectEntry.name,
                                        dtsObjectEntry.id,
                                        dtsObjectEntry.code,
                                        dtsObjectEntry.namespaceId,
                                        date);
        date = null;
      }
      else if (localName.equals(AUTHORITY_HANDLER_NAME)) {
        targetObject = new Authority(authorityDesc, dtsObjectEntry.id);
      }

      // This push runs for every end tag except null, including the list arrays. A list's array
      // therefore ends up as the only stack entry.
      stack.push(targetObject);

  }  

  public static Object getObject(String xmlString) throws XMLException {
    return getObject(xmlString, HANDLER_NAME);
  }

  public static Object getObjects(String xmlString) throws XMLException {
    // Every accessor parses with HANDLER_NAME. The accessors differ only in which empty array type
    // replaces a null result.
    Object ret = getObject(xmlString, HANDLER_NAME);
    if (ret == null) {
      return new Namespace[0];
    }
    return ret;
  }

  public static Object getAuthorities(String xmlString) throws XMLException {
    Object ret = getObject(xmlString, HANDLER_NAME);
    if (ret == null) {
      return new Authority[0];
    }
    return ret;
  }

  public static Object getContentVersions(String xmlString) throws XMLException {
    Object ret = getObject(xmlString, HANDLER_NAME);
    if (ret == null) {
      return new ContentVersion[0];
    }
    return ret;
  }

  public static void main(String[] args) throws Exception {
    String typeCheck = "";
    // The file suffix picks the cast used for printing. Any other name is treated as an
    // authorities file.
    if (args[0].endsWith("namespace.xml")) {
      typeCheck = "namespace";
    }
    else if (args[0].endsWith("contentversion.xml")) {
      typeCheck = "contentversion";
    }
    java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(args[0])));
    String str = "";
    String tmp = null;
    while((tmp = br.readLine()) != null) {
      str += tmp + "\n";
    }
    br.close();
    System.out.println(str);
    long then = System.currentTimeMillis();
    Object ret = getObject(str);
    long now = System.currentTimeMillis();
    System.out.println("Time: " + (now - then));
    if (typeCheck.equals("namespace")) {
      Namespace[] namespaceArray = ret == null ? new Namespace[0] : (Namespace[]) ret;
      for (int i=0; i<namespaceArray.length; i++) {
        System.out.println("namespace: " + namespaceArray[i]);
      }
    }
    else if (typeCheck.equals("contentversion")) {
      ContentVersion[] versionArray = ret == null ? new ContentVersion[0] : (ContentVersion[]) ret;
      for (int i=0; i<versionArray.length; i++) {
        System.out.println("version: " + versionArray[i]);
      }
    }
    else {
      Authority[] authorityArray = ret == null ? new Authority[0] : (Authority[]) ret;
      for (int i=0; i<authorityArray.length; i++) {
        System.out.println("authority: " + authorityArray[i]);
      }      
    }
  }

}
