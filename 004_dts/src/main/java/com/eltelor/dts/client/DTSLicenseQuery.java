/*
 * Builds license requests as XML, sends them through executeQuery and turns each result document
 * back into strings. createInstance rejects a null connection, builds the concrete subclass and
 * sets its version before handing it out. getLicense and getAllLicenses send the same request
 * shape, with the root element name as the only difference. A result whose root tag reads NULL in
 * any letter case becomes a null return. Any other root element is read for text.
 */
package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.license.client.LicenseQuery;
import com.eltelor.common.xml.XML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A DTSLicenseQuery provides services for retrieving licensing information from the
 * server.
 * <blockquote><pre>
 * // create a query instance by passing a server connection
 * com.eltelor.dts.client.DTSLicenseQuery license_q =
 *   com.eltelor.dts.client.DTSLicenseQuery.createInstance(sc);
 * </pre></blockquote>
 */
public abstract class DTSLicenseQuery extends BasicQuery implements LicenseQuery
{
  /**
   * Factory method for creating a license query instance.
   * @see     com.eltelor.apelonserver.client.ServerConnection
   */
  public static DTSLicenseQuery createInstance(ServerConnection sc)
    throws DTSException
  {
    DTSLicenseQuery query = null;
    if (sc == null)
      throw new DTSException("DTSLicenseQuery.createInstance() called with null argument");

    query = new DTSLicenseQueryImpl(sc);
    // The version is set here, before the caller can run any query with the new instance.
    query.setVersion("DTS:001");

    return query;
  }
  
  
  
  public String getLicense(String infon) throws EltelorException, DTSException
 {
  String request = "";
  	request += XML.createProlog("getLicense", "query.dtd", false);
  	request += "<getLicense>";
  	// The caller's string goes through XML.asValue before it is placed as the only child element
  	// of the request.
  	request += "<string>" + XML.asValue(infon) + "</string>";
  	request += "</getLicense>";
 	 return createLicense(executeQuery(request));
 }
 public String[] getAllLicenses(String infon) throws EltelorException, DTSException
 {
  String request = "";
  	request += XML.createProlog("getAllLicenses", "query.dtd", false);
  	request += "<getAllLicenses>";
  	request += "<string>" + XML.asValue(infon) + "</string>";
  	request += "</getAllLicenses>";
  	return createAllLicenses(executeQuery(request) );
 } 
 private String createLicense(Document doc)
 {
  	Element ele = doc.getDocumentElement();
  	// The comparison ignores case, so a root tag of "null" or "Null" also gives null rather than
  	// an empty string.
  	if(ele.getTagName().toString().toUpperCase().equals("NULL"))
  	{
  	 return null;
  	}else{
  	 String strConcept = "";
   	 // A non-NULL root with no child node yields "", which is distinct from the null returned
   	 // above.
   	 if(ele.getFirstChild()!=null)
    	 strConcept = ele.getFirstChild().getNodeValue();
     return strConcept;
  	}
 }
 private String[] createAllLicenses(Document doc)
 {
  	Element ele   = doc.getDocumentElement();
  	if(ele.getTagName().toString().toUpperCase().equals("NULL"))
  		return null;
  	NodeList list = ele.getChildNodes();
    // There is one slot per child node of the root, counting any non-element nodes. Each slot gets
    // that child's first text value or "". For example, children a, (empty), c give {"a", "",
    // "c"}.
    String[] str = new String[list.getLength()];
    if(list == null) return str;
     for(int i=0; i < list.getLength(); i++)
     {
      Node node = list.item(i);
      if(node != null)
      {
      String strQuery = "";
       if(node.getFirstChild()!=null)
        strQuery = node.getFirstChild().getNodeValue();
      str[i] = strQuery;
      }else{
      str[i] = "";
      }
     }
  return str;
 } 
 }
