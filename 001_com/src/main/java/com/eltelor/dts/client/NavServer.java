package com.eltelor.dts.client;

import com.eltelor.common.client.EltelorException;
import com.eltelor.common.client.ServerConnection;
import com.eltelor.common.xml.XML;

/**
 * Provides clients the ability to retrieve basic concept navigation data.
 * @see Concept
 * @see ServerConnection
*/

public abstract class NavServer 
	extends ConceptServer
{

	/**
	 * Callers get instances through createInstance. The constructor is protected so NavServerImpl
	 * can extend it.
	 */
	protected NavServer ()
	{};

    /**
     * Generates a NavServer instance.
	 *
	 * @param s server connection
	 * @return NavServer a NavServer instance
	 * @exception DTSException a DTS exception
	*/
	public static NavServer createInstance (ServerConnection s) 	
    			throws DTSException
	{
		NavServer resultNavserver = null;
		// A null connection is rejected here, before any instance is built.
		if (s == null) {
			throw new DTSException("NavServer.createInstance() called with null argument");
		}

		resultNavserver = new NavServerImpl(s);
		// Both factories set the same version string before handing out the instance.
		resultNavserver.setVersion("DTS:001");
		return resultNavserver;
	}


	/**
	 * Generates a NavServer instance
	 * @param s server connection
	 * @param useCache passed on when the DTD file is set
	 * @return a NavServer instance
	 * @exception DTSException a DTS exception
	 */
	public static NavServer createInstance (ServerConnection s, boolean useCache)
                throws DTSException
    {
        NavServer resultNavserver = null;
        if (s == null) {
            throw new DTSException("NavServer.createInstance() called with null argument");
        }
        // useCache only changes how NavServerImpl sets up its DTD file.
        resultNavserver = new NavServerImpl(s, useCache);
        resultNavserver.setVersion("DTS:001");
        return resultNavserver;
    }
	

    /** 
      * Get the navigation context of a concept given by concept name.
	  * Convenience method.  No attribute set descriptor is given.
	  * @param name The name of concept to be queried.
      * @return NavContext a navigation context object
	  * @exception DTSException a DTS exception
      * @exception EltelorException a transmission exception
      */
    public NavContext getNavContext (String name) 
	   throws EltelorException, DTSException
	{
		// The null descriptor is passed straight on to asdXML.
		return getNavContext (name, null);
	}

    /** 
      * Get the navigation context of a concept given by concept name.
	  * @param name The name of concept to be queried.
	  * @param c An attribute set descriptor.
      * @return NavContext a navigation context object
	  * @exception DTSException a DTS exception
      * @exception EltelorException a transmission exception
      */
    public NavContext getNavContext(String name, AttributeSetDescriptor c)
	       throws EltelorException, DTSException
    {
       String xml = "";
	   // The request prolog names query.dtd. The reply is parsed as a NAVCONTEXT element.
	   xml += XML.createProlog("getNavContext", "query.dtd", false); 
	   xml += "<getNavContext>";
       // Concepts tag
	   xml += "<concept value=\"name\">";
	   // The name goes through XML.asValue instead of being pasted into the markup as is.
	   xml += XML.asValue(name);
	   xml += "</concept>";
	   xml += asdXML(c);
	   xml += "</getNavContext>";

       return NavContext.createNavContext (executeQuery ((xml)));
    }

     /** 
      * Get the navigation context of a concept.
	  * Convenience method.  No attribute set descriptor is given.
	  * @param c Concept to be queried.
      * @return NavContext a navigation context object
	  * @exception DTSException a DTS exception
      * @exception EltelorException a transmission exception
      */
    public NavContext getNavContext (Concept c ) 
	   throws EltelorException, DTSException
	{
		return getNavContext (c,null);
	}

     /** 
      * Get the navigation context of a concept, queried by its name.
	  * @param c Concept to be queried.
	  * @param descriptor An attribute set descriptor.
      * @return NavContext a navigation context object
	  * @exception DTSException a DTS exception
      * @exception EltelorException a transmission exception
      */
    public NavContext getNavContext (Concept c, AttributeSetDescriptor descriptor)
	       throws EltelorException, DTSException
    {
       String xml = "";
	   xml += XML.createProlog("getNavContext", "query.dtd", false); 
	   xml += "<getNavContext>";
       // Concepts tag
	   xml += "<concept value=\"name\">";
	   // Only the concept's name is sent, so this builds the same request as
	   // getNavContext(String). A null concept throws NullPointerException here.
	   xml += XML.asValue (c.getName());
	   xml += "</concept>";
	   xml += asdXML(descriptor);
	   xml += "</getNavContext>";

       return NavContext.createNavContext (executeQuery ((xml)));
    }

     /** 
      * Get the root level concepts (those without superconcepts).
      * The default attribute set of <code>null</code> is used.
      * @return Concept[]
	  * @exception DTSException a DTS exception
      * @exception EltelorException a transmission exception
      */
    public Concept[] getRootConcepts()
	   throws EltelorException, DTSException
    {
		// The null descriptor is passed on to asdXML.
		return getRootConcepts (null);
    }

     /** 
      * Get the root level concepts (those without superconcepts).
	  * @param descriptor An attribute set descriptor.
      * @return Concept[]
	  * @exception DTSException a DTS exception
      * @exception EltelorException a transmission exception
      */
    public Concept[] getRootConcepts(AttributeSetDescriptor descriptor)
	   throws EltelorException, DTSException
    {
       String xml = "";
	   xml += XML.createProlog("getRootConcepts", "query.dtd", false); 
	   xml += "<getRootConcepts>";
	   // The request carries only the descriptor and names no concept.
	   xml += asdXML(descriptor);
	   xml += "</getRootConcepts>";

       return Concept.createConcepts (executeQuery ((xml))); 
	}



}
