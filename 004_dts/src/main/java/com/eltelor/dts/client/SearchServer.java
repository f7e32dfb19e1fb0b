package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.XML;

/**
    The SearchServer interface provides methods to perform searches using the DTSClient.
    <p>
    The SearchServer interface contains methods for a variety
    of ways searches may be performed on concept content.

    @see com.eltelor.dts.client.DTSClient
*/
public abstract class SearchServer extends ConceptServer {
    /**
     * Private codes for the property search mode, turned into the "type" attribute text by
     * toSearchTypeString; they only need to be distinct.
     */
    private static final int SEARCH_MATCHING    = 1;
    private static final int SEARCH_CONTAINING  = 2;

    /** 
        Find all <Concept>s whose names match the input textual pattern.
        <p><b>Example:</b>
        <pre>
        DTSClient dtsc;
        ...
        SearchServer server = dtsc.getSearchServer();
        Concept[] result = server.findConceptsWithNameMatching("*picture*");
        </pre>
        @param pattern a textual pattern that specifies the search criteria.
        @return an array of Concepts, each meeting the search criteria.
        @exception DTSException if the search cannot be executed successfully.
    */
    public Concept[] findConceptsWithNameMatching (String pattern)
        throws DTSException, EltelorException {
        // Passes null for the attribute descriptor; asdXML receives it as is and decides what, if
        // anything, goes into the query.
        return findConceptsWithNameMatching(pattern, null);
    }


    /** 
        Find all <Concept>s whose names match the input textual pattern.
        @param pattern a textual pattern that specifies the search criteria.
        @param asd the data attributes to include in the result Concepts.
        @return an array of Concepts, each meeting the search criteria.
        @exception DTSException if the search cannot be executed successfully.
    */
    public Concept[] findConceptsWithNameMatching (
        String pattern, 
        AttributeSetDescriptor asd)
        throws DTSException, EltelorException {

        // create the DTS query xml
        String xml = "";
        // The prolog comes first so the document names "search" as its root and is tied to
        // query.dtd; everything after it is the body of that root.
        xml = xml + XML.createProlog("search", "query.dtd", false);
        xml = xml + "<search>";
        // An empty name element selects a search on concept names; role, property and index
        // searches put their own selector element in this position.
        xml = xml + "<name/>";
        // Only the pattern passes through XML.asValue, so characters such as '<' or '&' in user
        // text land inside the element as text rather than as markup.
        xml = xml + "<pattern>" + XML.asValue (pattern) + "</pattern>";
        // Descriptor elements follow the pattern in every builder in this class, keeping one
        // element order across all search forms.
        xml = xml + asdXML(asd);
        xml = xml + "</search>";

        // call the server
        try {
            // The cast depends on the runtime object being a BasicQuery; if it is not, a
            // ClassCastException is thrown before any request is sent.
            return Concept.createConcepts
                (((BasicQuery)this).executeQuery (xml));
        } catch (EltelorException e) {
            // An EltelorException from the request or from building the Concepts reaches the caller
            // as a DTSException with the original as its cause.
            throw new DTSException ("server error ", e);
        }
    }

   /** 
       Find all <Concept>s whose names match the input textual pattern.
        <p><b>Example:</b>
        <pre>
        DTSClient dtsc;
        ...
        SearchServer server = dtsc.getSearchServer();

        // return all attributes for Concepts that match
        AttributeSetDescriptor asd = new AttributeSetDescriptor();
        asd.allowAll();

        Concept[] result = 
              server.findConceptsWithNameMatching(concept.getName(), asd, 100);
        </pre>
       @param pattern a textual pattern that specifies the search criteria.
       @param asd the data attributes to include in the result Concepts.
       @param matchLimit limit the number of Concepts returned by this search.
       @return an array of Concepts, each meeting the search criteria.
       @exception DTSException if the search cannot be executed successfully.
   */
   public Concept[] findConceptsWithNameMatching (
       String pattern, 
       AttributeSetDescriptor asd,
       int matchLimit)
       throws DTSException, EltelorException {

       // create the DTS query xml
       String xml = "";
       // Same query as the two-argument form, plus a trailing matchLimit element.
       xml = xml + XML.createProlog("search", "query.dtd", false);
       xml = xml + "<search>";
       xml = xml + "<name/>";
       xml = xml + "<pattern>" + XML.asValue (pattern) + "</pattern>";
       xml = xml + asdXML(asd);
       // The limit is written as a plain decimal with no range check, e.g. 100 becomes
       // <matchLimit>100</matchLimit>; zero or negative values are sent unchanged.
       xml = xml + "<matchLimit>" + matchLimit + "</matchLimit>";
       xml = xml + "</search>";

       // call the server
       try {
           return Concept.createConcepts
               (((BasicQuery)this).executeQuery (xml));
       } catch (EltelorException e) {
           throw new DTSException ("server error ", e);
       }
   }


    /** 
        Find all <Concept>s whose descriptions match the input textual pattern.
        <p><b>Example:</b>
        <pre>
        DTSClient dtsc;
        ...
        SearchServer server = dtsc.getSearchServer();
        PropertyType type = DataClientUtil.getPropertyTypeFromUser
                                                   (dtsc.getPropertyTypes());
        Concept[] result = server.findConceptsWithPropertyMatching
                                               (type, "*MemObjectName*");
        </pre>
        @param type the property type on which to perform the search.
        @param pattern a textual pattern that specifies the search criteria.
        @return an array of Concepts, each meeting the search criteria.
        @exception DTSException if the search cannot be executed successfully.
     */
    public Concept[] findConceptsWithPropertyMatching
        (PropertyType type, String pattern)
        throws DTSException, EltelorException {
        // Delegates with a null descriptor; the search runs in matching mode.
        return findConceptsWithPropertyMatching(type, pattern, null);
    }


    /** 
        Find all <Concept>s that contain the specified pattern in descriptions 
        of the specified type.
        @param type the property type on which to perform the search.
        @param pattern a textual pattern that specifies the search criteria.
        @return an array of Concepts, each meeting the search criteria.
        @exception DTSException if the search cannot be executed successfully.
    */
    public Concept[] findConceptsWithPropertyContaining
        (PropertyType type, String pattern)
        throws DTSException, EltelorException {
        // Delegates with a null descriptor; the search runs in containing mode, not matching mode.
        return findConceptsWithPropertyContaining(type, pattern, null);
    }
    
    /** 
        Find all <Concept>s whose descriptions match the input textual pattern.

        @param type the property type on which to perform the search.
        @param pattern a textual pattern that specifies the search criteria.
        @param asd the data attributes to include in the result Concepts.
        @return an array of Concepts, each meeting the search criteria.
        @exception DTSException if the search cannot be executed successfully.
     */
    public Concept[] findConceptsWithPropertyMatching
        (PropertyType type, 
         String pattern, 
         AttributeSetDescriptor asd)
        throws DTSException, EltelorException {
        // The mode code is the only difference between the Matching and Containing variants; both
        // build the same property query.
        return findConceptsWithPropertySearch
            (type, pattern, SEARCH_MATCHING, asd);
    }


    /** 
        Find all <Concept>s whose descriptions match the input textual pattern.
        <p><b>Example:</b>
        <pre>
        DTSClient dtsc;
        ...
        SearchServer server = dtsc.getSearchServer();

        // return all attributes for Concepts that match
        AttributeSetDescriptor asd = new AttributeSetDescriptor();
        asd.allowAll();

        PropertyType type = DataClientUtil.getPropertyTypeFromUser
               (dtsc.getPropertyTypes());
        Concept[] result = server.findConceptsWithPropertyMatching
                                  (type, "*MemObjectName*", asd, 100);
        </pre>

        @param type the property type on which to perform the search.
        @param pattern a textual pattern that specifies the search criteria.
        @param asd the data attributes to include in the result Concepts.
        @param matchLimit limit the number of Concepts returned by this search.
        @return an array of Concepts, each meeting the search criteria.
        @exception DTSException if the search cannot be executed successfully.
     */
    public Concept[] findConceptsWithPropertyMatching
        (PropertyType type, 
         String pattern, 
         AttributeSetDescriptor asd,
         int matchLimit)
        throws DTSException, EltelorException {
        // Same as the three-argument form, plus the match limit.
        return findConceptsWithPropertySearch
            (type, pattern, SEARCH_MATCHING, asd, matchLimit);
    }


    /** 
        Find all <Concept>s that contain the specified pattern in descriptions.

        @param type the property type on which to perform the search.
        @param pattern a textual pattern that specifies the search criteria.
        @param asd the data attributes to include in the result Concepts.
        @return an array of Concepts, each meeting the search criteria.
        @exception DTSException if the search cannot be executed successfully.
     */
    public Concept[] findConceptsWithPropertyContaining
        (PropertyType type, 
         String pattern, 
         AttributeSetDescriptor asd)
        throws DTSException, EltelorException {
        // SEARCH_CONTAINING is sent as type="containing" on the search element.
        return findConceptsWithPropertySearch
            (type, pattern, SEARCH_CONTAINING, asd);
    }

    /** 
        Find all <Concept>s that contain the specified pattern in descriptions.

        @param type the property type on which to perform the search.
        @param pattern a textual pattern that specifies the search criteria.
        @param asd the data attributes to include in the result Concepts.
        @param matchLimit limit the number of Concepts returned by this search.
        @return an array of Concepts, each meeting the search criteria.
        @exception DTSException if the search cannot be executed successfully.
     */
    public Concept[] findConceptsWithPropertyContaining
        (PropertyType type, 
         String pattern, 
         AttributeSetDescriptor asd,
         int matchLimit)
        throws DTSException, EltelorException {
        // Containing mode with a match limit; no check on the limit here.
        return findConceptsWithPropertySearch
            (type, pattern, SEARCH_CONTAINING, asd, matchLimit);
    }


    /** 
        Find all <Concept>s whose descriptions match the input textual pattern.
        <p><b>Example:</b>
        <pre>
        DTSClient dtsc;
        ...
        SearchServer server = dtsc.getSearchServer();
        RoleType type = DataClientUtil.getRoleTypeFromUser
              (dtsc.getRoleTypes());
        Concept[] result = server.findConceptsWithRoleMatching(type, "[1,]");
        </pre>

        @param rt the role type to search on.
        @param pattern a textual pattern that specifies the search criteria.
        @return an array of Concepts, each meeting the search criteria.
        @exception DTSException if the search cannot be executed successfully.
     */
    public Concept[] findConceptsWithRoleMatching(RoleType rt, 
                                                  String pattern)
        throws DTSException, EltelorException {

        // Delegates with a null descriptor, so no explicit attribute selection is made.
        return findConceptsWithRoleMatching(rt, pattern, null);
    }


    /** 
        Find all <Concept>s whose descriptions match the input textual pattern.

        @param rt the role type to search on.
        @param pattern a textual pattern that specifies the search criteria.
        @param asd the data attributes to include in the result Concepts.
        @return an array of Concepts, each meeting the search criteria.
        @exception DTSException if the search cannot be executed successfully.
     */
    public Concept[] findConceptsWithRoleMatching(RoleType rt, 
                                                  String pattern,
                                                  AttributeSetDescriptor asd)
        throws DTSException, EltelorException {

        String xml = "";
        xml = xml + XML.createProlog("search", "query.dtd", false);
        xml = xml + "<search>";
        // The role is identified by its id; a null rt throws NullPointerException while the query
        // is built, before any server call.
        xml = xml + "<role value=\"id\">" + rt.getId() + "</role>";
        xml = xml + "<pattern>" + XML.asValue (pattern) + "</pattern>";
        xml = xml + asdXML(asd);
        xml = xml + "</search>";

        // Server failures are wrapped the same way as in the name search.
        try {
            return Concept.createConcepts
                (((BasicQuery)this).executeQuery (xml));
        } catch (EltelorException e) {
            throw new DTSException ("server error ", e);
        }
    }


    /** 
        Find all <Concept>s whose descriptions match the input textual pattern.
        <p><b>Example:</b>
        <pre>
        DTSClient dtsc;
        ...
        SearchServer server = dtsc.getSearchServer();

        // return all attributes for Concepts that match
        AttributeSetDescriptor asd = new AttributeSetDescriptor();
        asd.allowAll();

        RoleType type = DataClientUtil.getRoleTypeFromUser
              (dtsc.getRoleTypes());
        Concept[] result = server.findConceptsWithRoleMatching
               (type, "[1,]", asd, 100);
        </pre>

        @param rt the role type to search on.
        @param pattern a textual pattern that specifies the search criteria.
        @param asd the data attributes to include in the result Concepts.
        @param matchLimit limit the number of Concepts returned by this search.
        @return an array of Concepts, each meeting the search criteria.
        @exception DTSException if the search cannot be executed successfully.
     */
    public Concept[] findConceptsWithRoleMatching(RoleType rt, 
                                                  String pattern,
                                                  AttributeSetDescriptor asd, 
                                                  int matchLimit)
        throws DTSException, EltelorException {

        String xml = "";
        xml = xml + XML.createProlog("search", "query.dtd", false);
        xml = xml + "<search>";
        // Role selector followed by the pattern, descriptor and limit, in the same order as the
        // three-argument form.
        xml = xml + "<role value=\"id\">" + rt.getId() + "</role>";
        xml = xml + "<pattern>" + XML.asValue (pattern) + "</pattern>";
        xml = xml + asdXML(asd);
        // Limit is written verbatim after the descriptor elements.
        xml = xml + "<matchLimit>" + matchLimit + "</matchLimit>";
        xml = xml + "</search>";

        try {
            return Concept.createConcepts
                (((BasicQuery)this).executeQuery (xml));
        } catch (EltelorException e) {
            throw new DTSException ("server error ", e);
        }
    }


    /** 
        Find all <Concept>s whose names match the input textual pattern.
        
        @param indexName name of custom index to use for search.
        @param pattern Textual search string compared against the index.
        @return an array of Concepts, each meeting the search criteria
    */
    public Concept[] findConceptsWithIndexMatching(String indexName,
                                                   String pattern) 
        throws DTSException, EltelorException {
        return findConceptsWithIndexMatching(indexName, pattern, null);
    }
    
    
    /** 
        Find all <Concept>s whose names match the input textual pattern.
        
        @param indexName name of custom index to use for search.
        @param pattern Textual search string compared against the index.
        @param asd the data attributes to include in the result Concepts.
        @return an array of <Concept>s, each meeting the search criteria
     */
    public Concept[] findConceptsWithIndexMatching(String indexName,
                                                   String pattern,
                                                   AttributeSetDescriptor asd)
        throws DTSException, EltelorException {
        
        // build query
        String xml = "";
        // This overload has no try/catch, so a server EltelorException reaches the caller unwrapped
        // rather than as a DTSException.
        xml += XML.createProlog("search", "query.dtd", false);
        xml += "<search>";
        // The index is named by the value="name" attribute, and indexName is the element text.
        xml += "<index value=\"name\">" + indexName + "</index>";
        xml += "<pattern>" + XML.asValue(pattern) + "</pattern>";
        xml += asdXML(asd);
        xml += "</search>";

        // execute
        return Concept.createConcepts(((BasicQuery)this).executeQuery(xml)); 
    }

    /** 
        Find all <Concept>s whose names match the input textual pattern.
        
        @param indexName name of custom index to use for search.
        @param pattern Textual search string compared against the index.
        @param asd the data attributes to include in the result Concepts.
        @param matchLimit limit the number of Concepts returned by this search.
        @return an array of <Concept>s, each meeting the search criteria
     */
    public Concept[] findConceptsWithIndexMatching(String indexName,
                                                   String pattern,
                                                   AttributeSetDescriptor asd,
                                                   int matchLimit)
        throws DTSException, EltelorException {
        
        // build query
        String xml = "";
        // Unlike the three-argument form, this overload converts EltelorException into
        // DTSException.
        xml += XML.createProlog("search", "query.dtd", false);
        xml += "<search>";
        xml += "<index value=\"name\">" + indexName + "</index>";
        xml += "<pattern>" + XML.asValue(pattern) + "</pattern>";
        xml += asdXML(asd);
        // Limit is written verbatim after the descriptor elements, as in the other limited
        // searches.
        xml += "<matchLimit>" + matchLimit + "</matchLimit>";
        xml += "</search>";

        // execute
        try {
            return Concept.createConcepts
                (((BasicQuery)this).executeQuery (xml));
        } catch (EltelorException e) {
            throw new DTSException ("server error ", e);
        }
    }

    /**
        Get an instance of the SearchServer.
       
        @param srvr the ServerConnection to the DTS that is to be used
               for server requests. See {@link DTSClient#createServerConnection}
               for information on creating a ServerConnection.
        @return an implementation of the SearchServer interface.
        @exception DTSException if any errors occur.  
     */
    public static SearchServer createInstance (ServerConnection srvr)
	throws DTSException {
        SearchServer result = null;
        // A null connection is rejected here with a DTSException instead of failing later inside
        // the implementation.
        if (srvr == null) {
            throw new DTSException
                ("SearchServer.createInstance() called with null argument");
        }
        result = new SearchServerImpl (srvr);
        // Every instance gets the same version tag before it is returned.
        result.setVersion("DTS:001");
        return result;
    }

    /**
        Get an instance of the SearchServer.
       
        @param srvr the ServerConnection to the DTS that is to be used
               for server requests. See {@link DTSClient#createServerConnection}
               for information on creating a ServerConnection.
        @param loggingFlag flag passed on when the DTD file is set.
        @return an implementation of the SearchServer interface.
        @exception DTSException if any errors occur.
     */
    public static SearchServer createInstance (ServerConnection srvr,
                                               boolean loggingFlag)
	throws DTSException {
        SearchServer result = null;
        if (srvr == null) {
            throw new DTSException
                ("SearchServer.createInstance() called with null argument");
        }
        // loggingFlag is passed straight to the implementation, which hands it to setDtdFile.
        result = new SearchServerImpl (srvr, loggingFlag);
        result.setVersion("DTS:001");
        return result;
    }

    /**************************/
    /*    support methods     */
    /**************************/

    private String toSearchTypeString (int searchType) {
        // Maps the private mode codes to the attribute text the query uses.
        switch (searchType) {
        case SEARCH_MATCHING:
            return "matching";
        case SEARCH_CONTAINING:
            return "containing";
        default:
            // An unknown code is logged and falls back to "matching", so the search still runs
            // rather than failing.
            Categories.dataClient().info("Executing default: internal error");
            return "matching";
        }
    }

    /**
     * Shared by the property search methods; any searchType other than the two constants behaves
     * as SEARCH_MATCHING.
     */
    protected Concept[] findConceptsWithPropertySearch
        (PropertyType type, 
         String pattern, 
         int searchType, 
         AttributeSetDescriptor asd)
        throws DTSException, EltelorException {

        // create the DTS query xml
        String xml = "";
        xml = xml + XML.createProlog("search", "query.dtd", false);
        // Only property searches carry a type attribute on the search element; the other search
        // forms send none.
        xml = xml + "<search type=\"" + 
            toSearchTypeString (searchType) + "\">";
        // The property is identified by type.getId(); a null type throws NullPointerException
        // before the request.
        xml = xml + "<property value=\"id\">" + type.getId() + "</property>";
        xml = xml + "<pattern>" + XML.asValue (pattern) +"</pattern>";
        xml = xml + asdXML(asd);
        xml = xml + "</search>";
        
        // call the server
        try {
            return Concept.createConcepts ((((BasicQuery)this).executeQuery 
                                            (xml)));
        } catch (EltelorException e) {
            throw new DTSException ("server error ", e);
        }
    }


    protected Concept[] findConceptsWithPropertySearch
        (PropertyType type, 
         String pattern, 
         int searchType, 
         AttributeSetDescriptor asd,
         int matchLimit)
        throws DTSException, EltelorException {

        // create the DTS query xml
        String xml = "";
        // Same query as the four-argument form, with matchLimit appended after the descriptor
        // elements.
        xml = xml + XML.createProlog("search", "query.dtd", false);
        xml = xml + "<search type=\"" + 
            toSearchTypeString (searchType) + "\">";
        xml = xml + "<property value=\"id\">" + type.getId() + "</property>";
        xml = xml + "<pattern>" + XML.asValue (pattern) +"</pattern>";
        xml = xml + asdXML(asd);
        xml = xml + "<matchLimit>" + matchLimit + "</matchLimit>";
        xml = xml + "</search>";

        // call the server
        try {
            return Concept.createConcepts(((BasicQuery)this).executeQuery(xml));
        } catch (EltelorException e) {
            throw new DTSException ("server error ", e);
        }
    }
} // SearchServer
