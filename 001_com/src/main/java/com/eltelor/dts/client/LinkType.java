/*
 * Link types are Forms that name how one concept relates to another, built only through static
 * factories that parse server result XML. The Document overloads log the root element and delegate
 * to the Element overloads. A NULL tag gives null, a LINKTYPE tag gives one instance, and a
 * LINKTYPES tag gives an array with one entry per child. Any other tag raises DTSException.
 */
package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* A Link Type is used when defining a link.  This defines the relationship
* that one concept has to the other.
*/
public class LinkType extends Form {
  /**
   * A logger shared by all instances, used by the Document overloads to record the root element
   * they received.
   */
  static Category cat = Category.getInstance(LinkType.class.getName());
  protected LinkType( String pName, String pId, String pCode ) {
    super( pName, pId, pCode );
  } /* End LinkType( String Name, String Id, String Code ) */

  protected static LinkType createLinkType( Document Results ) throws DTSException {
    Element linkTypeElement;

    linkTypeElement = Results.getDocumentElement();
    cat.debug("LINK TYPE: " + linkTypeElement.getNodeValue());

    return createLinkType( linkTypeElement );
  } /* End createLinkType( Document Results ) */

  protected static LinkType createLinkType( Element LinkType ) throws DTSException {
    String Name;
    String Id;
    String Code;
    String TagType;

    // Upper-casing the tag lets "linktype", "LinkType" or "LINKTYPE" all match.
    TagType = LinkType.getTagName().toUpperCase();
    if( TagType.equals( "NULL" ) )
      return( null );
    else if( TagType.equals( "LINKTYPE" ) ) {
      // Fields are taken by child position as name, id and code, each from the first node inside
      // that child. The id text is parsed to an int in the Form constructor, so "7" becomes 7 and
      // non-numeric text throws NumberFormatException.
      Name = LinkType.getChildNodes().item( 0 ).getChildNodes().item( 0 ).getNodeValue();
      Id = LinkType.getChildNodes().item( 1 ).getChildNodes().item( 0 ).getNodeValue();
      Code = LinkType.getChildNodes().item( 2 ).getChildNodes().item( 0 ).getNodeValue();

      return( new LinkType( Name, Id, Code ) );
    } else
      throw new DTSException( "Expected a LinkType tag" );
  } /* End createLinkType( Element LinkType ) */

  protected static LinkType[] createLinkTypes( Document Results ) throws DTSException {
    Element linkTypeElement;

    linkTypeElement = Results.getDocumentElement();
    cat.debug("LINK TYPES: " + linkTypeElement.getNodeValue());
    return createLinkTypes( linkTypeElement );
  } /* End createLinkTypes( Document Results ) */

  protected static LinkType[] createLinkTypes( Element LinkTypes ) throws DTSException {
    String TagType;
    int i;
    int numLinkType;

    TagType = LinkTypes.getTagName().toUpperCase();
    if( TagType.equals( "NULL" ) )
      return( null );
    else if( TagType.equals( "LINKTYPES" ) ) {
      // Every child node is cast to Element and parsed with createLinkType. A child tagged NULL
      // leaves a null slot in the array.
      numLinkType = LinkTypes.getChildNodes().getLength();
      LinkType[] linkTypeList = new LinkType[ numLinkType ];

      for( i = 0; i < numLinkType; i++ )
        linkTypeList[ i ] = createLinkType( ( Element )LinkTypes.getChildNodes().item( i ) );

      return linkTypeList;
    } else
      throw new DTSException( "Expected a LinkTypes tag" );
  } /* End createLinkTypes( Element LinkTypes ) */

} /* End LinkType Class */
