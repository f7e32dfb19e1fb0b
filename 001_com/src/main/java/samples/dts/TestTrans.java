package samples.dts;

import com.eltelor.common.client.EltelorException;
import com.eltelor.common.client.BasicQuery;
import com.eltelor.common.client.ServerConnection;
import com.eltelor.dts.client.AttributeSetDescriptor;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.PropertyType;
import com.eltelor.dts.client.SearchServer;
import com.eltelor.dts.client.TranslateServer;

import org.apache.log4j.Category;

import samples.TestCase;

/**
 * Demo: Testing translation and related features of the DTS client API.
 **/

public class TestTrans extends Thread implements TestCase {
	/**
	 * Set by setConnection before the thread starts.
	 */
	ServerConnection srvr_conn;
	/**
	 * Null until initServers succeeds.
	 */
	SearchServer srvr;
	TranslateServer trvr;
	
	private static Category cat = Category.getInstance(TestTrans.class.getName());
	
	/** Checks to see if this server behaves properly with regards to connections 
	 * and pinging.  This can also help determine general connection/server availability. */
	public boolean ping(boolean myown) {
		// Any exception makes this return false instead of propagating, so run() can stop quietly.
		boolean ret = true;
		try {
			cat.info("PING: " + srvr_conn.ping());
			// The search server is pinged through BasicQuery only when myown is false, because
			// srvr stays null until initServers has run.
			if (!myown) {
				cat.info("PING: " + ((BasicQuery)srvr).ping(false));
				cat.info("PING: " + ((BasicQuery)srvr).ping(true));
			}
		} catch (Exception e) {
			cat.error("Error in Ping: ",e);
			ret = false;
		}
		return ret;
	}
	
	/** Initializes the search server and translation server - must be called after the connection is
	 * established. */
	public boolean initServers() {
		// Returns false on any exception. The fields set before the failure stay set.
		boolean ret = true;
		try {
			// Both servers are created over the same connection. setConnection must have been
			// called first.
			srvr = SearchServer.createInstance(srvr_conn);
			trvr = TranslateServer.createInstance(srvr_conn);
		} catch (Exception e) {
			cat.error("Error in initializing the Server: ", e);
			ret = false;
		}
		return ret;
	}
	
	/** Runs a series of tests for the translation API with regards to code translation and the 
	 * cache. */
	public void runTests() {
		// Set up some caches before doing translation. 
		try {
			// The one-argument form takes a single code type. The two-argument form names a source
			// and a target type, matching the SNOMED to UMLS translation below.
			trvr.setCache("SNOMED_CODE", 100);
			trvr.setCache("SNOMED_CODE","UMLS_CODE", 100);
			trvr.setCache("UMLS_CODE", 100);
			trvr.setCache("CPMC_CODE", 200);
		} catch (Exception e) {
			// A failure here is only logged; the lookups below still run.
			cat.error("Error setting up the caches: ",e);
		}
		
		// Test a single code concept look up.
		conceptCode("SNOMED_Code", "C-52C01");
		
		// Test looking up multiple codes.
		String[] codes = new String[3];
		codes[0] = "C-52C01";
		codes[1] = "C-52050";
		codes[2] = "C-52271";
		conceptCodes("SNOMED_CODE", codes);
		
		// Test translation of a single code.
		transCode("SNOMED_Code", "UMLS_Code", "C-52000");
		
		// Test translation of multiple codes.
		for (int i=0; i<2; i++) {
			// Only the first two slots are overwritten, so codes[2] keeps "C-52271" from the
			// earlier lookup and the translation runs on "C-52800", "C-52801", "C-52271".
			codes[i] = "C-5280" + i;
		}
		transCodes("SNOMED_Code", "UMLS_Code", codes);
		

		// Two passes of the same lookups, with the cached run first each time, so the log shows
		// timings with and without the cache after the cache has been filled once.
		for (int i=0; i<2; i++) {
			cat.info("Hi, test cache+++++++++++++++++++++++++++++++++++");
			testWithCache();
			cat.info("Hi, test no cache+++++++++++++++++++++++++++++++++++");
			testWithOutCache();
			try {
				cat.info("I am sleeping for 10 seconds...........");
				sleep(10);
			} catch (InterruptedException ignored) {}
		}
		yield();
	}
	

	/** Returns concepts for a single code, bypassing the translator's cache. 
	 * @param code_type	The type of code to look for (ie, SNOMED_CODE).
	 * @param code		A specific code value.
	 */
	public void conceptCodeNoCache(String code_type, String code) {
		// The toUpperCase calls run before the try, so a null code or code_type throws
		// NullPointerException to the caller instead of being logged.
		cat.info("SearchConcept with code value '"+code.toUpperCase()+"' in "+code_type.toUpperCase());
		try {
			// The false argument bypasses the translator's cache, unlike conceptCode.
			Concept[] cs = trvr.findConceptsWithCode(code_type, code, false);
			for (int i=0; i<cs.length; i++) {
				Concept c = cs[i];
				cat.info("FOUND CONCEPT: "+c.getName());
			}
		} catch (Exception e) {
			cat.error("Error in conceptCodeNoCache: ",e);
		}
	}

	/**Returns concepts for a single code, allowing the translator to use its cache.
	 * @param code_type	The type of code to look for (ie, SNOMED_CODE).
	 * @param code		A specific code value.
	 */
	public String conceptCode(String code_type, String code) {
		cat.info("SearchConcept with code value '"+code.toUpperCase()+"' in "+code_type.toUpperCase());
		String s = "Concepts: ";
		try {
			Concept[] cs = trvr.findConceptsWithCode(code_type, code);
			// Returns the count and then the names, e.g. "Concepts: 2 A B ". If the lookup throws,
			// the caller gets whatever was built so far, at least "Concepts: ".
			s += cs.length+" ";
			for (int i=0; i<cs.length; i++) {
				Concept c = cs[i];
				cat.info("FOUND CONCEPT: "+c.getName());
				s += c.getName()+" ";
			}
			
		} catch (Exception e) {
			cat.error("Error in conceptCode: ",e);
		}
		return s;
	}
	
	/** Returns concepts for multiple codes, bypassing the translator's cache. 
	 * @param code_type	The type of code to look for (ie, SNOMED_CODE).
	 * @param codes		An array of specific code values.
	 */
	public void conceptCodesNoCache(String code_type, String[] codes) {
		try {
			Object[] tmp = trvr.findConceptsWithCodes(code_type, codes, false);
			for (int i=0; i<tmp.length; i++) {
				cat.info("FINDITER: "+i);
				Concept[] cs = (Concept[])tmp[i];
				for (int j=0; j<cs.length; j++) {
					Concept c = cs[j];
					cat.info("FIND2: "+c.getName());
				}
			}
		} catch (Exception e) {
			cat.error("Error in conceptCodesNoCache: ",e);
		}
	}

	/** Returns concepts for multiple codes, allowing the translator to use its cache.
	 * @param code_type	The type of code to look for (ie, SNOMED_CODE).
	 * @param codes		An array of specific code values.
	 */
	public String conceptCodes(String code_type, String[] codes) {
		cat.info("SearchConcept with specific code values  in "+code_type.toUpperCase());
		String s = "Concepts: ";
		try {
			// The cast below expects one Concept[] per input code, in input order.
			Object[] tmp = trvr.findConceptsWithCodes(code_type, codes);
			for (int i=0; i<tmp.length; i++) {
				cat.info("FINDITER: "+i);
				Concept[] cs = (Concept[])tmp[i];
				// Only the count of concepts per code is appended, e.g. "Concepts: 1 0 2 " for
				// three codes. Names are logged but not returned.
				s += cs.length+" ";
			
				for (int j=0; j<cs.length; j++) {
					Concept c = cs[j];
					cat.info("FIND2: "+c.getName());
				}
			}
		} catch (Exception e) {
			cat.error("Error in conceptCodes: ",e);
		}
		return s;
	}
	
	/** Returns concepts for a single code using an AttributeSetDescriptor, bypassing the cache.
	 * @param code_type	The type of code to look for (ie, SNOMED_CODE).
	 * @param code 		A specific code value.
	 * @see #conceptCodeNoCache(String, String)
	 */
	public void conceptCodeWithASDNoCache(String code_type, String code) {
		try {
			AttributeSetDescriptor asd = new AttributeSetDescriptor("test");
			// Casting to ConceptServer needs the SearchServer instance to also be a ConceptServer.
			// Otherwise the ClassCastException is caught and logged. The descriptor asks for every
			// role and property type.
			asd.setRoles(((ConceptServer)srvr).getAllRoleTypes());
			asd.setProperties(((ConceptServer)srvr).getAllPropertyTypes());
			Concept[] cs = trvr.findConceptsWithCode(code_type, code, asd, false);
			for (int i=0; i<cs.length; i++) {
				Concept c = cs[i];
				cat.info("FIND_ASD: "+c.getName());
			}
		} catch (Exception e) {
			cat.error("Error in conceptCodeWithASDNoCache: ",e);
		}
	}

	/** Returns concepts for a single code using an AttributeSetDescriptor, allowing the cache.
	 * @param code_type	The type of code to look for (ie, SNOMED_CODE).
	 * @param code 		A specific code value.
	 */
	public void conceptCodeWithASD(String code_type, String code) {
		try {
			AttributeSetDescriptor asd = new AttributeSetDescriptor("test");
			asd.setRoles(((ConceptServer)srvr).getAllRoleTypes());
			asd.setProperties(((ConceptServer)srvr).getAllPropertyTypes());
			Concept[] cs = trvr.findConceptsWithCode(code_type, code, asd);
			for (int i=0; i<cs.length; i++) {
				Concept c = cs[i];
				cat.info("FIND_ASD: "+c.getName());
			}
		} catch (Exception e) {
			cat.error("Error in conceptCodeWithASD: ",e);
		}
	}
	
	/** Returns concepts for multiple codes using an AttributeSetDescriptor, bypassing the cache.
	 * @param code_type	The type of code to look for (ie, SNOMED_CODE).
	 * @param codes 		An array of specific code values.
	 * @see #conceptCodesNoCache(String, String[])
	 */
	public void conceptCodesWithASDNoCache(String code_type, String[] codes) {
		try {
			AttributeSetDescriptor asd = new AttributeSetDescriptor("test");
			asd.setRoles(((ConceptServer)srvr).getAllRoleTypes());
			asd.setProperties(((ConceptServer)srvr).getAllPropertyTypes());
			Object[] tmp = trvr.findConceptsWithCodes(code_type, codes, asd, false);
			for (int i=0; i<tmp.length; i++) {
				cat.info("FINDITER_ASD: "+i);
				Concept[] cs = (Concept[])tmp[i];
				for (int j=0; j<cs.length; j++) {
					Concept c = cs[j];
					cat.info("FIND2_ASD: "+c.getName());
				}
			}
		} catch (Exception e) {
			cat.error("Error in conceptCodesASDNoCache: ",e);
		}
	}

	/** Returns concepts for multiple codes using an AttributeSetDescriptor, allowing the cache.
	 * @param code_type	The type of code to look for (ie, SNOMED_CODE).
	 * @param codes 		An array of specific code values.
	 */
	public void conceptCodesWithASD(String code_type, String[] codes) {
		try {
			AttributeSetDescriptor asd = new AttributeSetDescriptor("test");
			asd.setRoles(((ConceptServer)srvr).getAllRoleTypes());
			asd.setProperties(((ConceptServer)srvr).getAllPropertyTypes());
			Object[] tmp = trvr.findConceptsWithCodes(code_type, codes, asd);
			for (int i=0; i<tmp.length; i++) {
				cat.info("FINDITER_ASD: "+i);
				Concept[] cs = (Concept[])tmp[i];
				for (int j=0; j<cs.length; j++) {
					Concept c = cs[j];
					cat.info("FIND2_ASD: "+c.getName());
				}
			}
		} catch (Exception e) {
			cat.error("Error in conceptCodesWithASD: ",e);
		}
	}
	
	/** Tests multiple code translation from one terminology to another, allowing the cache.
	 * @param code_type1 	The type of code to translate from (ie, SNOMED_CODE).
	 * @param code_type2 	The type of code to translate to (ie, UMLS_CODE).
	 * @param codes			An array of specific code values.
	 */
	public String transCodes(String code_type1, String code_type2, String[] codes) {
		cat.info("Translate specific code values from "+code_type1.toUpperCase()+" to "+code_type2.toUpperCase());
		String s = "";
		try {
			// The argument order differs from this method's parameters: source type, codes, then
			// target type. Each element of the result is cast to String[], one per input code.
			Object[] tranvecs = trvr.translateCodes(code_type1, codes, code_type2);
			int size = tranvecs.length;
			int i, k;
    		for (i=0; i<size; i++) {
				cat.info("TRANITER: "+i);
				String[] tarr = (String[])tranvecs[i];
				// Builds "Value0: a b Value1: c " from the results. A code with no translation
				// logs a notice and leaves its label with nothing after it.
				s += "Value"+ String.valueOf(i) + ": ";
				int ts = tarr.length;
				if (ts == 0) {
					cat.info("No such code in "+code_type2.toUpperCase());
				}
				for (k=0; k<ts; k++) {
					cat.info("TRAN2: "+tarr[k]);
					s += tarr[k] + " ";
				}
			}
		} catch (Exception e) {
			cat.error("Error in transCodes: ",e);
		}
		return s;
	}
	
	/** Tests multiple code translation from one terminology to another, bypassing the cache.
	 * @param code_type1 	The type of code to translate from (ie, SNOMED_CODE).
	 * @param code_type2 	The type of code to translate to (ie, UMLS_CODE).
	 * @param codes			An array of specific code values.
	 */
	public void transCodesNoCache(String code_type1, String code_type2, String[] codes) {
		try {
			Object[] tranvecs = trvr.translateCodes(code_type1, codes, code_type2, false);
    		for (int i=0; i<tranvecs.length; i++) {
				cat.info("TRANITER: "+i);
				String[] tarr = (String[])tranvecs[i];
				for (int k=0; k<tarr.length; k++) {
				
					cat.info("TRAN2: "+tarr[k]);
				}
			}
		} catch (Exception e) {
			cat.error("Error in transCodesNoCache: ",e);
		}
	}
	
	/** Tests single code translation from one terminology to another, bypassing the cache.
	 * @param code_type1 	The type of code to translate from (ie, SNOMED_CODE).
	 * @param code_type2 	The type of code to translate to (ie, UMLS_CODE).
	 * @param code			A specific code value.
	 */
	public void transCodeNoCache(String code_type1, String code_type2, String code) {
		try {
			// The false argument bypasses the cache. Argument order is source type, code, target
			// type.
			String[] tran = trvr.translateCode(code_type1, code, code_type2, false);
			for (int i=0; i<tran.length; i++) {
				cat.info("TRAN: "+ tran[i]);
			}
		} catch (Exception e) {
			cat.error("Error in transCodeNoCache: ",e);
		}
	}

	/** Tests single code translation from one terminology to another, allowing the cache.
	 * @param code_type1 	The type of code to translate from (ie, SNOMED_CODE).
	 * @param code_type2 	The type of code to translate to (ie, UMLS_CODE).
	 * @param code			A specific code value.
	 */
	public String transCode(String code_type1, String code_type2, String code) {
		cat.info("Translate code value '"+code.toUpperCase()+"' from"+code_type1.toUpperCase()+" to "+code_type2.toUpperCase());
		String s = "Value: ";
		try {
			String[] tran = trvr.translateCode(code_type1, code, code_type2);
			for (int i=0; i<tran.length; i++) {
				cat.info("TRAN: "+ tran[i]);
				s += tran[i] + " ";
			}
		} catch (Exception e) {
			cat.error("Error in transCode: ",e);
		}
		return s;
	}
	
	/** Finds concepts by a property value, then looks them up again by code, bypassing the cache. */
	public void mytestNoCache() {
		String tname = "SNOMED_CODE";
		String tval = "Abdominal-abscess_D5-70200";
		cat.info("searchConceptPropertyValue: "+tname+" "+tval+" "+true);
		try {
			PropertyType pt = ((ConceptServer)srvr).getPropertyTypeByName(tname);
			// Passes null as the third argument.
			Concept[] cs = srvr.findConceptsWithPropertyMatching(pt, tval, null);
			for (int i=0; i<cs.length; i++) {
				// Reads back the values of the same property that was matched, then looks each
				// value up again as a code.
				String[] s = cs[i].getFetchedPropertyValues(tname);
				for (int j=0; j<s.length; j++) {
					Concept[] c2 = trvr.findConceptsWithCode(tname, s[j], false);
					for (int k=0; k<c2.length; k++) {
						cat.info("FIND: "+c2[k].getName());
					}
				}
			}
		} catch (Exception e) {
			cat.error("Error in mytestNoCache: ",e);
		}
	}
	
	/** Finds concepts by a property value, then looks them up again by code, allowing the cache. */
	public void mytestWithCache() {
		String tname = "SNOMED_CODE";
		String tval = "Abdominal-abscess_D5-70200";
		cat.info("searchConceptPropertyValue: "+tname+" "+tval+" "+true);
		try {
			PropertyType pt = ((ConceptServer)srvr).getPropertyTypeByName(tname);
			Concept[] cs = srvr.findConceptsWithPropertyMatching(pt, tval, null);
			for (int i=0; i<cs.length; i++) {
				String[] s = cs[i].getFetchedPropertyValues(tname);
				for (int j=0; j<s.length; j++) {
					Concept[] c2 = trvr.findConceptsWithCode(tname, s[j]);
					for (int k=0; k<c2.length; k++) {
						cat.info("FIND: "+c2[k].getName());
					}
				}
			}
		} catch (Exception e) {
			cat.error("Error in mytestWithCache: ",e);
		}
	}
	
	/**
	 * Unlike the other helpers, this one passes exceptions to the caller. Each fetched role or
	 * property name is turned back into its type with one server call per name before reading its
	 * values.
	 */
	public void printFetched(Concept c, ConceptServer s) throws DTSException, EltelorException
	{
		String[] s1 = c.getFetchedRoleNames();
		for (int i=0; i<s1.length; i++) {
			String [] s2 = c.getFetchedAttributeValues(s.getRoleTypeByName(s1[i]));
			for (int j=0; j<s2.length; j++) {
				cat.info("RVAL: "+s1[i]+ " "+s2[j]);
			}
		}
		String[] s3 = c.getFetchedPropertyNames();
		for (int i=0; i<s3.length; i++) {
			String[] s4 = c.getFetchedAttributeValues(s.getPropertyTypeByName(s3[i]));
			for (int j=0; j<s4.length; j++) {
				cat.info("PVAL: "+s3[i]+ " "+s4[j]);
			}
		}
	}
	
	/**
	 * Entry point when started as a Thread. Each stage must succeed before the next one runs.
	 */
	public void run() {
		// The order matters: ping(true) checks only the connection, initServers needs that
		// connection, and ping(false) needs srvr. Each step stops the thread on failure.
		boolean con = ping(true);
		if (!con) {
			return;
		}
		
		con = initServers();
		if (!con) {
			return;
		}
		
		con = ping(false);
		if (!con) {
			return;
		}
		
		runTests();
	}

	// --- TestCase implementation --- //
	public void setIterationCount(int x) {
		
	}
	
	/**
	 * Must be called before the thread starts, because run() pings this connection first.
	 */
	public void setConnection(ServerConnection sc) {	
		srvr_conn = sc;
	}
	
	/**
	 * Uses the same 42 codes in the same order as testWithCache, so the two timings can be
	 * compared.
	 */
	public String testWithOutCache() {
		// Wall-clock time over all 42 lookups. Dividing by 1000.0 keeps the fraction, e.g. 2350 ms
		// gives "Time: 2.35".
		long t1 = System.currentTimeMillis();
		conceptCodeNoCache("SNOMED_Code", "C-52C01");
		conceptCodeNoCache("SNOMED_Code", "C-52050");
		conceptCodeNoCache("SNOMED_Code", "C-52271");
		conceptCodeNoCache("SNOMED_Code", "C-52A30");
		conceptCodeNoCache("SNOMED_Code", "C-52A10");
		conceptCodeNoCache("SNOMED_Code", "C-52801");
		conceptCodeNoCache("SNOMED_Code", "C-52280");
		conceptCodeNoCache("SNOMED_Code", "C-522B2");
		conceptCodeNoCache("SNOMED_Code", "C-522C1");
		conceptCodeNoCache("SNOMED_Code", "C-52270");
		conceptCodeNoCache("SNOMED_Code", "C-52550");
		conceptCodeNoCache("SNOMED_Code", "C-52222");
		conceptCodeNoCache("SNOMED_Code", "C-52260");
		conceptCodeNoCache("SNOMED_Code", "C-52B93");
		conceptCodeNoCache("SNOMED_Code", "C-52500");
		conceptCodeNoCache("SNOMED_Code", "C-52551");
		conceptCodeNoCache("SNOMED_Code", "C-52553");
		conceptCodeNoCache("SNOMED_Code", "C-52560");
		conceptCodeNoCache("SNOMED_Code", "C-52341");
		conceptCodeNoCache("SNOMED_Code", "C-52C00");
		conceptCodeNoCache("SNOMED_Code", "C-52520");
		conceptCodeNoCache("SNOMED_Code", "C-52000");
		conceptCodeNoCache("SNOMED_Code", "C-52342");
		conceptCodeNoCache("SNOMED_Code", "C-52A40");
		conceptCodeNoCache("SNOMED_Code", "C-522B0");
		conceptCodeNoCache("SNOMED_Code", "C-52590");
		conceptCodeNoCache("SNOMED_Code", "C-52581");
		conceptCodeNoCache("SNOMED_Code", "C-52218");
		conceptCodeNoCache("SNOMED_Code", "C-52552");
		conceptCodeNoCache("SNOMED_Code", "C-522B1");
		conceptCodeNoCache("SNOMED_Code", "C-52240");
		conceptCodeNoCache("SNOMED_Code", "C-52541");
		conceptCodeNoCache("SNOMED_Code", "C-52B00");
		conceptCodeNoCache("SNOMED_Code", "C-52573");
		conceptCodeNoCache("SNOMED_Code", "C-52215");
		conceptCodeNoCache("SNOMED_Code", "C-52060");
		conceptCodeNoCache("SNOMED_Code", "C-52B41");
		conceptCodeNoCache("SNOMED_Code", "C-52331");
		conceptCodeNoCache("SNOMED_Code", "C-52251");
		conceptCodeNoCache("SNOMED_Code", "C-52B30");
		conceptCodeNoCache("SNOMED_Code", "C-52220");
		conceptCodeNoCache("SNOMED_Code", "C-52223");
		long t2 = System.currentTimeMillis();
		cat.info("time: " + ((t2-t1)/1000.0));
		return "Time: " + String.valueOf((t2-t1)/1000.0);
	}
	
	public String testWithCache() {
		long t1 = System.currentTimeMillis();
		conceptCode("SNOMED_Code", "C-52C01");
		conceptCode("SNOMED_Code", "C-52050");
		conceptCode("SNOMED_Code", "C-52271");
		conceptCode("SNOMED_Code", "C-52A30");
		conceptCode("SNOMED_Code", "C-52A10");
		conceptCode("SNOMED_Code", "C-52801");
		conceptCode("SNOMED_Code", "C-52280");
		conceptCode("SNOMED_Code", "C-522B2");
		conceptCode("SNOMED_Code", "C-522C1");
		conceptCode("SNOMED_Code", "C-52270");
		conceptCode("SNOMED_Code", "C-52550");
		conceptCode("SNOMED_Code", "C-52222");
		conceptCode("SNOMED_Code", "C-52260");
		conceptCode("SNOMED_Code", "C-52B93");
		conceptCode("SNOMED_Code", "C-52500");
		conceptCode("SNOMED_Code", "C-52551");
		conceptCode("SNOMED_Code", "C-52553");
		conceptCode("SNOMED_Code", "C-52560");
		conceptCode("SNOMED_Code", "C-52341");
		conceptCode("SNOMED_Code", "C-52C00");
		conceptCode("SNOMED_Code", "C-52520");
		conceptCode("SNOMED_Code", "C-52000");
		conceptCode("SNOMED_Code", "C-52342");
		conceptCode("SNOMED_Code", "C-52A40");
		conceptCode("SNOMED_Code", "C-522B0");
		conceptCode("SNOMED_Code", "C-52590");
		conceptCode("SNOMED_Code", "C-52581");
		conceptCode("SNOMED_Code", "C-52218");
		conceptCode("SNOMED_Code", "C-52552");
		conceptCode("SNOMED_Code", "C-522B1");
		conceptCode("SNOMED_Code", "C-52240");
		conceptCode("SNOMED_Code", "C-52541");
		conceptCode("SNOMED_Code", "C-52B00");
		conceptCode("SNOMED_Code", "C-52573");
		conceptCode("SNOMED_Code", "C-52215");
		conceptCode("SNOMED_Code", "C-52060");
		conceptCode("SNOMED_Code", "C-52B41");
		conceptCode("SNOMED_Code", "C-52331");
		conceptCode("SNOMED_Code", "C-52251");
		conceptCode("SNOMED_Code", "C-52B30");
		conceptCode("SNOMED_Code", "C-52220");
		conceptCode("SNOMED_Code", "C-52223");
		long t2 = System.currentTimeMillis();
		cat.info("time: " + ((t2-t1)/1000.0));
		return "Time: " + String.valueOf((t2-t1)/1000.0);
	}
}
