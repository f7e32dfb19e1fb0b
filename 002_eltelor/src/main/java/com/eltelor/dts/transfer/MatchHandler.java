package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.match.Match;
import com.eltelor.dts.client.match.MatchItem;

import org.xml.sax.SAXException;

public class MatchHandler extends DTSSaxHandler {


  static protected String HANDLER_NAME = "match";
  static protected String MATCH_ITEM  = "matchItem";
  static protected String NAMES       = "matches";
  static protected String PT          = "preferredTerm";

  private StringBuffer  value = new StringBuffer();

  /**
   * Set up default catalog list for this handler. */
   public MatchHandler() {
    handlerName = HANDLER_NAME;
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", com.eltelor.dts.dtd.common.DTD.class, "property.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/kind.dtd", com.eltelor.dts.dtd.common.DTD.class, "kind.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd", com.eltelor.dts.dtd.common.DTD.class, "roletype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", com.eltelor.dts.dtd.common.DTD.class, "dtsconcept.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/associationtype.dtd", com.eltelor.dts.dtd.common.DTD.class, "associationtype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/term.dtd", com.eltelor.dts.dtd.common.DTD.class, "term.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/matchresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "matchresult.dtd");
  }


  /**
   * called whenever data characters are reached.
   * Overrides the SAX characters() method.
   */
  public void characters(char[] ch, int start, int length) throws SAXException {

    // Text is buffered only while handlerName is PT. handlerName follows the most recent start tag
    // among the four names handled here.
    if (handlerName.equals(PT)) {
      String name = new String(ch, start, length);
      value.append(name);
    }
    else {
      currentHandler.characters(ch, start, length);
    }
  }

  /**
   * Called whenever an start tag is reached.
   * @param namespaceURI namespace state from the underlying parser
   * @param atts xml attributes from an xml tag
   * @param name - xml element name
   */
  public void startElement(String namespaceURI, String localName,
    String name, org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {

    if (localName.equals(HANDLER_NAME) ||
        localName.equals(NAMES)        ||
        localName.equals(PT)           ||
        localName.equals(MATCH_ITEM))      {

        // All four elements push an entry holding a MatchEntry placeholder. The match entry's
        // value later becomes the finished Match.
        SaxEntry se = new SaxEntry(localName, null, "Start");
        se.value = new MatchEntry();
        stack.push(se);
        // Setting handlerName is what routes the characters that follow into the preferred-term
        // buffer.
        handlerName = localName;
        processSelf(namespaceURI, localName, name, atts);
    }
    else {
      delegateEvent(namespaceURI, localName, name, atts);
    }
  }


  /**
   * called whenever an end tag is reached.
   * @param name - name of the element that has ended.
   */
  public void endElement(String namespaceURI, String localName, String name)
    throws SAXException {
      super.endElement(namespaceURI, localName, name);
      // A null element gives a null result. getMatches turns that into an empty array.
      if (localName.equals("null")) {
        targetObject = null;
        return;
      }
      else if (localName.equals(NAMES)) {
        // The empty Match array is the array type passed to endElements for the collected matches.
        endElements(NAMES, new Match[0]);
        return;
      }
      else if (localName.equals(HANDLER_NAME)) {
      
        // At the end of a match, the top entry holds the preferred-term string set when
        // preferredTerm ended.
        String pt = (String) ((SaxEntry) stack.pop()).value;

        SaxEntry se = (SaxEntry) stack.pop();
        DTSConcept  concept = null;   
        MatchItem matchItem = null;

        // The entry under the term is either a matchItem entry or a concept entry. In the second
        // case the match item's entry lies beneath the concept's.
        if (se.name.equals(MATCH_ITEM)) {
          matchItem = (MatchItem) se.value;
          concept = (se.value instanceof DTSConcept) ? (DTSConcept) se.value : null;
        }
        else {
          concept = (DTSConcept) se.value;
          se = (SaxEntry) stack.pop();
          matchItem = (MatchItem) se.value;
        }
        // The match entry is peeked, not popped. It stays on the stack holding the Match, so the
        // enclosing matches end can collect it.
        se = (SaxEntry) stack.peek();

        MatchEntry me = (MatchEntry) se.value;
        me.item = matchItem;
        me.concept = concept;
        me.preferredTerm = pt;

        Match match = new Match(pt, concept, matchItem);
        targetObject = match;
        se.value = match;
        se.mode = "End";
        return;
      }
      else if (localName.equals(PT)) {
        SaxEntry se = (SaxEntry) stack.peek();
        // The buffered text replaces the preferredTerm entry's placeholder value.
        se.value = value.toString();
        se.mode = "End";

        // The buffer is cleared so the next preferredTerm does not inherit this one's text.
        value.setLength(0);
        return;
      }
      else if (localName.equals(MATCH_ITEM)) {
        // The matchItem entry is removed, and its value moves into the entry beneath it.
        SaxEntry se = (SaxEntry) stack.pop();
        MatchItem matchItem = (MatchItem) se.value;
        se = (SaxEntry) stack.peek();
        se.value = matchItem;
        return;
      }
      else {
        DTSHandlerFactory.getHandler(localName).endElement(namespaceURI, localName, name);
      }
  }


  public void setType (String value) {
  }

  public static Object getObject(String xmlString) throws XMLException {
    return getObject(xmlString, HANDLER_NAME);
  }

  public static Match[] getMatches(String xmlString) throws XMLException {
    Object o = getObject(xmlString, HANDLER_NAME);
    if (o == null) {
      return new Match[0];
    }
    return (Match[]) o;
  }

  public static void printMatch(Match match) {
      System.out.println("matchItem: " + match.getMatchItem());
      OntylogConceptHandler.printConcept(match.getMatchingConcept());
      System.out.println("preferredTerm: " + match.getConceptPreferredTerm());
  }

  public static void main(String[] args) throws Exception {
    java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(args[0])));
    String str = "";
    String tmp = null;
    while((tmp = br.readLine()) != null) {
      str += tmp + "\n";
    }
    br.close();
    System.out.println(str);
    if(args[0].endsWith("matches.xml")) {
      Match[] matches = getMatches(str);
      for(int i=0;i<matches.length;i++) {
        Match temp = matches[i];
        printMatch(temp);
      }
    }
  }

  protected static class MatchEntry {
    MatchItem item;
    DTSConcept concept;
    String preferredTerm;
  }

}
