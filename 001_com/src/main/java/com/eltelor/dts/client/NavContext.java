package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Defines a DTS Navigation Context.  It defines the
 * focus and neighborhood of a concept.
 */
public class NavContext
{
/**
 * Only the debug trace in createNavContext(Document) uses it.
 */
static Category cat = Category.getInstance(NavContext.class.getName());

    private Concept focus;
	private Concept[] sups;
	private Concept[] subs;

	protected NavContext 
		(Concept f, Concept[] su, Concept[] sb)
	{
		// The arrays are stored as given, so the getters hand back the same array instances the
		// parser built.
		focus = f;
		sups = su;
		subs = sb;
	}

	/**
 	 * Generates a NavContext from a DOM document
 	 * @param dom document
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static NavContext createNavContext (Document dom) 
		throws DTSException 
	{
		Element ele = dom.getDocumentElement();
if(cat.isDebugEnabled())cat.debug(("NAVCONTEXT: ")+(ele.getNodeValue()));

		return createNavContext (ele);
	} 

	/**
 	 * Generates a NavContext from an XML element
 	 * @param ele XML element
 	 * @exception DTSException a DTS exception
 	 */ 
	protected static NavContext createNavContext (Element ele) 
		throws DTSException 
	{
		// Only NAVCONTEXT is accepted, in any case. There is no NULL shortcut, so any other tag
		// raises DTSException.
		String tagName = ele.getTagName().toUpperCase();

		if (! tagName.equals("NAVCONTEXT")) {		    
			throw new DTSException("Expected a NAVCONTEXT tag");
		}
		
		Element dEle;
		// The child order is fixed: 0 focus concept, 1 superconcepts, 2 subconcepts. Each child is
		// cast to Element.
		dEle = (Element) ele.getChildNodes().item(0);
		Concept f = 
			Concept.createConcept (dEle);
		
		dEle = (Element) ele.getChildNodes().item(1);
		Concept[] su = 
			Concept.createConcepts (dEle);

		dEle = (Element) ele.getChildNodes().item(2);
		Concept[] sb = 
			Concept.createConcepts (dEle);

		return new NavContext (f,su,sb);
	} 
	/** 
	 * Get the direct subconcepts of this focus.
	 * @return Concept[] the direct subconcepts of this concept.
	 */ 
	public Concept[] getDirectSubs()
	{
		return subs;
	}

	/** 
	 * Get the direct superconcepts of this focus.
	 * @return Concept[] the direct superconcepts of this concept.
	 */ 
    public Concept[] getDirectSups()
	{
      return sups;   
	}

	/** 
	 * Get the focus of this navigation context.
	 * @return Concept the concept which represents this context.
	 */ 
	public Concept getFocus()
	{
      return focus;
	}




}
