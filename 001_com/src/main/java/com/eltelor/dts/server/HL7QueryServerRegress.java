/*
 * Answers delimited text queries by looking concepts up in a terminology server and building a
 * reply string. init opens a RemoteServerJDBC through ServerConnectionJDBC and creates the search
 * and translate servers; it sets initFailed if anything is missing or throws. execute must be
 * called after init: it parses the query header, picks a search method from the first component of
 * the query-type field, and appends that method's result to an echoed header. The search methods
 * report problems by appending to or replacing the error_msg field, which execute resets on entry
 * and appends to the reply afterwards; search_case3 also reads encoding_chars, which execute sets.
 * This state lives in the instance, so calls on one instance share it.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.apelonserver.server.RemoteServerJDBC;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.AttributeSetDescriptor;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.PropertyType;
import com.eltelor.dts.client.SearchServer;
import com.eltelor.dts.client.TranslateServer;

import java.sql.SQLException;

import org.w3c.dom.Document;

public class HL7QueryServerRegress extends com.eltelor.apelonserver.server.QueryServer {

    private SearchServer srvr;
    private TranslateServer trvr;
    private ServerConnectionJDBC srvr_conn;
    private RemoteServerJDBC rs;
    /**
     * Holds the error text for the current call. execute treats any value other than exactly
     * "ERR|" as an error; some search methods append to it and others replace it with a complete
     * "ERR|...|" string.
     */
    private String error_msg = "ERR|";
    /**
     * Filled from the header field that follows the field separator; only index 0 is used, as the
     * separator between components of the query-type field.
     */
    private char[] encoding_chars;
    private boolean initFailed = false;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError. That is an Error, not an
     * Exception, so it escapes the catch blocks in init.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    /**
     * Expects 8 header characters, then 'Q', two version characters, the field separator, the
     * encoding characters, the sending application, the sending facility, and the query-type
     * field, each ended by the separator. For
     * "XHL7:001Q01|^~\&|APP|FAC|ORD_TR1^SYS^TXT^123^TGT^|x", the reply begins
     * "XHL7:001R01|^~\&|APP|FAC|ORD_TR1^SYS^TXT^123^TGT^|", followed by the lookup result.
     */
    public String execute(String inputMsg) {
	error_msg = "ERR|";
	String eltelorHeader = "";
	// Input shorter than 8 characters throws here, before the try below is entered.
	String msgType = inputMsg.substring(0, 8);

	String sendAppl = "";
	String sendFac = "";

	String resultEltelorHeader = "";

	char char_delim = '|';

	String displayText = "";

	int i;

	// Only characters 1 to 7 are compared, ignoring case; character 0 is copied into the reply
	// unchecked.
	if (msgType.substring(1, 8).equalsIgnoreCase("HL7:001")) {
	    try {
		eltelorHeader = msgType;
		resultEltelorHeader += eltelorHeader;
		inputMsg = inputMsg.substring(8);
		if (inputMsg.charAt(0) == 'Q') {

		    // The reply copies the query's version characters but puts 'R' where the query had
		    // 'Q'.
		    resultEltelorHeader += 'R';
		    // appending the version in the resulting query
		    resultEltelorHeader += inputMsg.substring(1, 3);

		    // the field separator of the query also separates the fields of the result
		    char_delim = inputMsg.charAt(3);
		    resultEltelorHeader += char_delim;

		    /* inspecting the fourth field for the encoding characters (normally "^~\&") */
		    int temp = inputMsg.indexOf(char_delim, 4);
		    // If no separator follows the encoding characters, temp is -1, the array size is
		    // negative, and the exception is caught below as a badly formatted query.
		    encoding_chars = new char[temp - 4];
		    for (i = 4; i < temp; i++) {
			encoding_chars[i - 4] = inputMsg.charAt(i);
			resultEltelorHeader += encoding_chars[i - 4];
		    }

		    /* inspecting the 3 third field for identifying the query type */

		    /* This is the sending application field */

		    int temp1 = inputMsg.indexOf(char_delim, temp + 1);
		    sendAppl = inputMsg.substring(temp + 1, temp1);

		    /* This is the sending facility field */

		    int temp2 = inputMsg.indexOf(char_delim, temp1 + 1);
		    sendFac = inputMsg.substring(temp1 + 1, temp2);

		    /* This is the QUERY TYPE field (5 components) */

		    int temp3 = inputMsg.indexOf(char_delim, temp2 + 1);
		    // This field must be followed by another field separator. Otherwise indexOf returns -1 and
		    // substring throws.
		    String fiveComponents = inputMsg.substring(temp2 + 1,
			    temp3);

		    // Splitting the query type field into its components,
		    // separated by the first encoding character

		    int temp4 = fiveComponents.indexOf(encoding_chars[0], 0);
		    // Each component must be followed by the encoding character. A missing one makes
		    // indexOf return -1 and substring throw, which is also reported as badly formatted.
		    String fiveComponentsIdentifier = fiveComponents.substring(0,
			    temp4);

		    int temp5 = fiveComponents
			    .indexOf(encoding_chars[0], temp4 + 1);
		    String source_system = fiveComponents.substring(
			    temp4 + 1, temp5);

		    int temp6 = fiveComponents
			    .indexOf(encoding_chars[0], temp5 + 1);
		    String fiveComponentsText = fiveComponents.substring(temp5 + 1,
			    temp6);

		    int temp7 = fiveComponents
			    .indexOf(encoding_chars[0], temp6 + 1);
		    String source_code = fiveComponents.substring(temp6 + 1,
			    temp7);

		    // The target system also needs a trailing encoding character, so the field must hold
		    // five of them, as in "ORD_TR1^SYS^TXT^123^TGT^".
		    String target_system = fiveComponents.substring(temp7 + 1,
			    fiveComponents.indexOf(encoding_chars[0], temp7 + 1));

		    // Putting the fields of the result header
		    resultEltelorHeader += char_delim + sendAppl + char_delim
			    + sendFac + char_delim;
		    // The parsed query-type components are echoed back, each followed by the first
		    // encoding character.
		    resultEltelorHeader += fiveComponentsIdentifier
			    + encoding_chars[0] + source_system
			    + encoding_chars[0];
		    resultEltelorHeader += fiveComponentsText + encoding_chars[0]
			    + source_code + encoding_chars[0]
			    + target_system + encoding_chars[0] + char_delim;

		    // This check runs only after parsing succeeds, so a malformed query is reported as
		    // badly formatted even when the database is unavailable.
		    if (this.initFailed) {

			error_msg += "00002^00001|Database unavailable";

		    } else if (fiveComponentsIdentifier.equals("ORD_TR1")) {

			displayText = search_case1(source_code, target_system);
			resultEltelorHeader += displayText;

		    } else if (fiveComponentsIdentifier.equals("RST_TR1")
			    || fiveComponentsIdentifier.equals("ORD_TR2")) {
			// RST_TR1 and ORD_TR2 share one method; the identifier is passed so the method can
			// pick its branch, and the source code is passed twice, as code and as parent order
			// code.
			displayText = search_case2NewNew(fiveComponentsIdentifier,
				source_system, source_code,
				target_system);
			resultEltelorHeader += displayText;
		    } else if (fiveComponentsIdentifier.equals("CST_TR1")) {
			// Receives the source system, the text component, the source code and the target
			// system, in that order.
			displayText = search_case3(source_system,
				fiveComponentsText, source_code, target_system);
			resultEltelorHeader += displayText;
		    } else {

			error_msg += "00002^00002|Unknown Translation Type";

		    }

		} else {

		    error_msg += "The query is not well formatted";

		}
	    } catch (Exception e) {

		// Exceptions with this exact message (case ignored) are reported as a database error. Any
		// other exception is reported as a badly formatted query, after the partial header.
		if ("no resource to be had".equalsIgnoreCase(e.getMessage())) {

		    error_msg += "00002^00001|Database exception error";
		} else {
		    error_msg += "The query is not well formatted";
		}

	    }
	} /* End of checking if the header is correct */
	else {
	    error_msg += "The Eltelor header is not correct. Please send the query again";
	}

	if (!error_msg.equals("ERR|")) {
	    // The error segment is always introduced by a literal '|' and a carriage return, whatever
	    // separator the query used. Search methods that replace error_msg end it with '|', so this
	    // produces "||\rERR|...|".
	    resultEltelorHeader += "|\r" + error_msg;
	}

	// The reply ends with the separator, a carriage return, and the last character of the input.
	// An input of exactly 8 matching characters leaves inputMsg empty, and substring(-1) then
	// throws here, outside the try.
	resultEltelorHeader += char_delim + "\r";
	resultEltelorHeader += inputMsg.substring(inputMsg.length() - 1);

	return resultEltelorHeader;

    }

    /**
     * Resets initFailed on each call. If the inherited conn field is null, init stops before
     * creating any server objects.
     */
    public void init() {
	initFailed = false;
	if (super.conn == null) {
	    initFailed = true;
	    return;
	}
	try {
	    // set the DTD for the vocabulary
	    Class clzz = classForName("com.eltelor.dts.dtd.DTD");
	    setDtd(clzz, "query.dtd");

	    // create remote server
	    String args[] = getODLArgs();
	    // A failure to build the remote server is caught separately so that the connection and the
	    // search servers are not created from a half-built rs.
	    try {
		rs = new RemoteServerJDBC(args);
		rs.setQueryServer(classForName("com.eltelor.dts.server.QueryServer"));

	    } catch (Exception e) {
		e.printStackTrace();
		initFailed = true;
		return;
	    }

	    // srvr and trvr share one connection; execute's searches depend on both being set here.
	    srvr_conn = new ServerConnectionJDBC(rs);
	    srvr = SearchServer.createInstance(srvr_conn);
	    trvr = TranslateServer.createInstance(srvr_conn);

	} catch (Exception e) {
	    e.printStackTrace();
	    initFailed = true;
	    return;
	}
    }

    /**
     * Reports the result of the last init, not a live check of the connection.
     */
    public boolean isOpen() {
	return !initFailed;
    }

    /**
     * Pinging is not supported by this query server.
     * 
     * @return String always "false"
     */
    public String ping(Document document) throws SQLException,
	    XMLException {

	return "false";

    } // end ping

    /**
     * Takes only the first concept whose name matches sourceCode, fetched with the attribute set
     * named by the target system. It then collects values of properties whose name equals the
     * target system, ignoring case. For a property "TGT" with values "A" and "B", only "A" is
     * appended.
     */
    public String search_case1(String sourceCode, String targetSystemName)
	    throws EltelorException {
	Concept retrevedConcept;
	Concept concept;
	String attributes = "";
	String tgtSys_success = "N";
	long start_time = System.currentTimeMillis();
	try {
	    AttributeSetDescriptor atsd = new AttributeSetDescriptor(
		    targetSystemName);
	    Concept[] concepts = srvr.findConceptsWithNameMatching(sourceCode,
		    atsd);
	    if (concepts.length != 0) {
		retrevedConcept = concepts[0];
		concept = ((ConceptServer) srvr).fetchAttributes(retrevedConcept);
		String[] propertyNames = concept.getFetchedPropertyNames();
		// The break stops at the first value of a property, but the outer loop goes on. Two
		// properties whose names differ only in case would each add their first value.
		for (int i = 0; i < propertyNames.length; i++) {
		    PropertyType pt = ((ConceptServer) srvr)
			    .getPropertyTypeByName(propertyNames[i]);
		    String[] atts = concept.getFetchedAttributeValues(pt);
		    for (int j = 0; j < atts.length; j++) {
			if (propertyNames[i].equalsIgnoreCase(targetSystemName)) {
			    attributes += atts[j];
			    tgtSys_success = "Y";
			    break;
			}
		    }
		}
		// Appends to error_msg instead of replacing it, so execute's reply carries the bare
		// "00002^..." text after "ERR|".
		if (tgtSys_success.equals("N"))
		    error_msg += ("00002^00005|Target System not found for source code passed in query");
	    } else
		error_msg += ("00002^00003|No concept found for source code passed in query");
	} catch (DTSException e) {
	    error_msg += ("00002^00001|Database exception error");
	}

	return attributes;
    }

    /**
     * Resolves the name as a property type, then as a role type if none is found; neither result
     * is used in the code search that follows. Exactly one concept yields its name; zero or
     * several yield "" and an error.
     */
    public String search_case2(String source_system_name, String source_code)
	    throws EltelorException {
	Concept[] concepts;
	String stName = "";
	try {
	    PropertyType pt = ((ConceptServer) srvr)
		    .getPropertyTypeByName(source_system_name);
	    if (pt == null) {
		((ConceptServer) srvr)
			.getRoleTypeByName(source_system_name);
	    }
	    concepts = trvr.findConceptsWithCode(source_system_name, source_code,
		    false);
	    switch (concepts.length) {
	    case 0:
		error_msg += ("00002^00011|No concept found for source system and source code passed in query");
		break;
	    case 1:
		stName += concepts[0].getName();
		break;
	    }

	    if (concepts.length > 1) {
		error_msg += ("00002^00012|More than one concept found for source system and source code passed in query");
	    }
	} catch (DTSException e) {
	    // Only DTSExceptions whose message starts with "Expected" are reported. Any other
	    // DTSException returns "" and leaves error_msg unchanged.
	    if (e.getMessage().startsWith("Expected"))
		error_msg += ("00002^00009|No such source system exists");
	}
	return stName;
    }

    /**
     * Matches the source code against the property named by sst. RST_TR1 with several matches is
     * resolved through the parent order code id: the first Lab_Component value of a parent concept
     * that equals one of the matched names is returned.
     */
    public String search_case2New(String tt, String sst, String sc, String id)
	    throws EltelorException {
	Concept[] concepts;
	String stName = "";
	String status = "";

	// Order Translation
	if (tt.equals("ORD_TR2")) {
	    boolean match = false;
	    try {
		PropertyType pt = ((ConceptServer) srvr)
			.getPropertyTypeByName(sst);
		// status is "Y" before the search in this branch, so the catch below never sets the error
		// text for ORD_TR2.
		status = "Y";
		concepts = srvr.findConceptsWithPropertyMatching(pt, sc);
		if (concepts.length == 0) {
		    error_msg = "ERR|00002^00011|No Concept found for Source System and Source Code passed in query|";
		} else if (concepts.length > 1) {
		    error_msg = "ERR|00002^00012|More than one concept found for Source System and Source Code passed in query|";
		} else {
		    stName = concepts[0].getName();
		    status = "Y";
		    match = true;
		}
	    } catch (Exception e) {

		if (status.equals("N"))
		    error_msg = "ERR|00002^00010|No Concept found for Source System passed in query|";

	    }
	}
	// Result Translation
	if (tt.equals("RST_TR1")) {
	    String[] names;
	    int match = 0;
	    try {

		// Fetching the component for a particular result
		PropertyType pt = ((ConceptServer) srvr)
			.getPropertyTypeByName(sst);
		status = "N";

		concepts = srvr.findConceptsWithPropertyMatching(pt, sc);
		if (concepts.length == 0) {
		    error_msg = "ERR|00002^00011|No Concept found for Source System and Source Code passed in query|";
		} else if (concepts.length > 1) {

		    names = new String[concepts.length];
		    for (int i = 0; i < concepts.length; i++) {
			names[i] = concepts[i].getName();

		    }
		    // Fetching the parent Order
		    try {
			if (id.equals("")) {
			    error_msg = "ERR|00002^00015|Parent Order Code Not Provided|";
			} else {
			    Concept[] order_names = srvr
				    .findConceptsWithPropertyMatching(pt, id);
			    if (order_names.length >= 1) {
				for (int g = 0; g < order_names.length; g++) {
				    Concept retrevedConcept = order_names[g];
				    Concept concept1 = ((ConceptServer) srvr)
					    .fetchAttributes(retrevedConcept);
				    String[] propertyNames1 = concept1
					    .getFetchedPropertyNames();
				    for (int j = 0; j < propertyNames1.length; j++) {
					PropertyType pt1 = ((ConceptServer) srvr)
						.getPropertyTypeByName(propertyNames1[j]);
					String[] attrs = concept1
						.getFetchedAttributeValues(pt1);
					for (int z = 0; z < attrs.length; z++) {
					    if (propertyNames1[j]
						    .equals("Lab_Component")) {
						for (int k = 0; k < names.length; k++) {
						    if (names[k]
							    .equals(attrs[z])) {
							stName += attrs[z];
							status = "Y";
							boolean match1 = true;
							break;
						    }
						}
					    }
					    if (status.equals("Y"))
						break;
					}
					if (status.equals("Y"))
					    break;
				    }
				    if (status.equals("Y"))
					break;
				}
				if (status.equals("N"))
				    error_msg = "ERR|00002^00012|More than one concept found for Source System and Source Code passed in query|";
			    } else
				error_msg = "ERR|00002^00016|Parent Order Code Not found|";
			}
		    } catch (Exception w) {
			// A failure while resolving the parent order is printed and swallowed, so stName keeps
			// whatever was appended before it.
			System.out.println(w.getMessage());
		    }
		} else {

		    stName = concepts[0].getName();
		    status = "Y";
		    match = 1;
		}
	    } catch (Exception e) {

		if (status.equals("N"))
		    error_msg = "ERR|00002^00010|No Concept found for Source System passed in query|";

	    }
	}
	return stName;
    }

    /**
     * The variant used by execute. Error text replaces error_msg in full, ending in '|'. With
     * exactly one matching concept, both branches return that concept's name.
     */
    public String search_case2NewNew(String tt, String sst, String sc, String id)
	    throws EltelorException {
	Concept[] concepts;
	String stName = "";
	String status = "";

	// Order Translation
	if (tt.equals("ORD_TR2")) {
	    boolean match = false;
	    try {
		PropertyType pt = ((ConceptServer) srvr)
			.getPropertyTypeByName(sst);
		status = "N";
		concepts = srvr.findConceptsWithPropertyMatching(pt, sc);
		if (concepts.length == 0) {
		    error_msg = "ERR|00002^00011|No Concept found for Source System and Source Code passed in query|";
		} else if (concepts.length > 1) {
		    // When several concepts match, the first concept that has a Lab_Component property
		    // with at least one value is chosen. A Lab_Component property with no values does not
		    // count, because the check sits inside the loop over values.
		    for (int h = 0; h < concepts.length; h++) {

			Concept retrevedConcept = concepts[h];
			Concept concept1 = ((ConceptServer) srvr)
				.fetchAttributes(retrevedConcept);
			String[] propertyNames1 = concept1
				.getFetchedPropertyNames();
			for (int j = 0; j < propertyNames1.length; j++) {
			    PropertyType pt1 = ((ConceptServer) srvr)
				    .getPropertyTypeByName(propertyNames1[j]);
			    String[] attrs = concept1
				    .getFetchedAttributeValues(pt1);
			    for (int z = 0; z < attrs.length; z++) {
				if (propertyNames1[j]
					.equals("Lab_Component")) {

				    stName = concept1.getName();
				    status = "Y";
				    match = true;
				    break;
				}
			    }
			}
			if (status.equals("Y"))
			    break;
		    }
		    // Several matches with no Lab_Component are reported with the same message used when
		    // the source system is unknown.
		    if (status.equals("N"))
			error_msg = "ERR|00002^00010|No Concept found for Source System passed in query|";
		} else {
		    stName = concepts[0].getName();
		    status = "Y";
		    match = true;
		}

	    } catch (Exception e) {

		if (status.equals("N"))
		    error_msg = "ERR|00002^00010|No Concept found for Source System passed in query|";

	    }

	}
	// Result Translation
	if (tt.equals("RST_TR1")) {
	    String[] names;
	    boolean match = false;
	    try {
		PropertyType pt = ((ConceptServer) srvr)
			.getPropertyTypeByName(sst);
		status = "N";
		concepts = srvr.findConceptsWithPropertyMatching(pt, sc);
		if (concepts.length == 0) {
		    error_msg = "ERR|00002^00011|No Concept found for Source System and Source Code passed in query|";
		} else if (concepts.length > 1) {
		    // execute passes the source code as id, so this branch runs whenever execute
		    // dispatches RST_TR1. It picks the first matching concept whose Orderable value is
		    // "F".
		    if (sc.equals(id)) {
			for (int h = 0; h < concepts.length; h++) {

			    Concept retrevedConcept = concepts[h];
			    Concept concept1 = ((ConceptServer) srvr)
				    .fetchAttributes(retrevedConcept);
			    String[] propertyNames1 = concept1
				    .getFetchedPropertyNames();
			    for (int j = 0; j < propertyNames1.length; j++) {
				PropertyType pt1 = ((ConceptServer) srvr)
					.getPropertyTypeByName(propertyNames1[j]);
				String[] attrs = concept1
					.getFetchedAttributeValues(pt1);
				for (int z = 0; z < attrs.length; z++) {
				    if (propertyNames1[j]
					    .equals("Orderable")) {
					if (attrs[z].equals("F")) {
					    stName = concept1.getName();
					    status = "Y";
					    match = true;
					    break;
					}
				    }
				}
			    }
			    if (status.equals("Y"))
				break;
			}
			// Returns before the parent order search. If no concept has Orderable "F", the result
			// is "" and error_msg is left as it was.
			return stName;
		    } else {
			names = new String[concepts.length];
			for (int i = 0; i < concepts.length; i++) {
			    names[i] = concepts[i].getName();

			}
			try {
			    if (id.equals("")) {
				error_msg = "ERR|00002^00015|Parent Order Code Not Provided|";
			    } else {
				// Parent orders are searched under the same property type as the source code,
				// using the parent order code id.
				Concept[] order_names = srvr
					.findConceptsWithPropertyMatching(
						pt, id);
				if (order_names.length >= 1) {
				    for (int g = 0; g < order_names.length; g++) {
					Concept retrevedConcept = order_names[g];
					Concept concept1 = ((ConceptServer) srvr)
						.fetchAttributes(retrevedConcept);
					String[] propertyNames1 = concept1
						.getFetchedPropertyNames();
					for (int j = 0; j < propertyNames1.length; j++) {
					    PropertyType pt1 = ((ConceptServer) srvr)
						    .getPropertyTypeByName(propertyNames1[j]);
					    String[] attrs = concept1
						    .getFetchedAttributeValues(pt1);
					    for (int z = 0; z < attrs.length; z++) {
						if (propertyNames1[j]
							.equals("Lab_Component")) {
						    // A Lab_Component value of a parent order is accepted only if it
						    // equals the name of one of the concepts matched by the source code.
						    // The loops then stop at the first such value.
						    for (int k = 0; k < names.length; k++) {
							if (names[k]
								.equals(attrs[z])) {
							    stName += attrs[z];
							    status = "Y";
							    boolean match1 = true;
							    break;
							}
						    }
						}
						if (status.equals("Y"))
						    break;
					    }
					    if (status.equals("Y"))
						break;
					}
					if (status.equals("Y"))
					    break;
				    }
				    // Parent orders that exist but whose Lab_Component values match none of the
				    // names are reported as an ambiguous source code.
				    if (status.equals("N"))
					error_msg = "ERR|00002^00012|More than one concept found for Source System and Source Code passed in query|";
				} else
				    error_msg = "ERR|00002^00016|Parent Order Code Not found|";
			    }
			} catch (Exception w) {
			    System.out.println(w.getMessage());
			    error_msg = "ERR|00002^00001|Database exception error";
			}
		    }
		} else {

		    stName = concepts[0].getName();
		    status = "Y";
		    match = true;
		}
	    } catch (Exception e) {

		if (status.equals("N"))
		    error_msg = "ERR|00002^00010|No Concept found for Source System passed in query|";

	    }
	}
	return stName;
    }

    /**
     * Finds concepts whose CODE property matches "name|TC|SC", then looks for a target code and a
     * description whose values start with "DSys|TC|", and strips that prefix. For name "S", TC
     * "T", SC "1" and DSys "D", the values "D|T|99" and "D|T|Text" give "99^Text".
     */
    public String search_case3(String name, String TC, String SC, String DSys)
	    throws EltelorException {

	String Parent_Code = "CODE";
	String MAP_Code = "MAP_Code";
	String DESCRIPTION = "DESCRIPTION";
	String GCODE = "", DESC = "";
	String code_found = "N";
	String desc_found = "N";
	// The pieces are joined with a literal '|', independent of the separator used in the query.
	String TTVSC = name + "|" + TC + "|" + SC;
	String GCODE_DESC = DSys + "|" + TC + "|";
	String retTarget = "";
	try {
	    PropertyType pt = ((ConceptServer) srvr)
		    .getPropertyTypeByName(Parent_Code);
	    Concept[] concepts = srvr.findConceptsWithPropertyMatching(pt, TTVSC);
	    if (concepts.length == 0) {
		error_msg += ("00002^00020|No concept found for source system and source domain");
	    }

	    if (concepts.length == 1) {
		Concept concept = concepts[0];
		Concept concept1 = ((ConceptServer) srvr)
			.fetchAttributes(concept);
		String[] propertyNames = concept1.getFetchedPropertyNames();
		for (int j = 0; j < propertyNames.length; j++) {
		    String[] attrs = concept1
			    .getFetchedPropertyValues(propertyNames[j]);
		    for (int z = 0; z < attrs.length; z++) {
			if (propertyNames[j].equalsIgnoreCase(Parent_Code)) {
			    if (attrs[z].startsWith(GCODE_DESC)) {
				GCODE = attrs[z].substring(GCODE_DESC.length(),
					attrs[z].length());
				code_found = ("Y");
			    }

			}
			if (propertyNames[j].equalsIgnoreCase(DESCRIPTION)) {
			    if (attrs[z].startsWith(GCODE_DESC)) {
				DESC = attrs[z].substring(GCODE_DESC.length(),
					attrs[z].length());
				desc_found = ("Y");
			    }
			}
		    }
		    // The pair is appended only once both the code and the description have been found,
		    // checked after each property's values have been scanned.
		    if (code_found.equals("Y") && desc_found.equals("Y")) {
			retTarget += (GCODE) + encoding_chars[0] + (DESC)
				+ encoding_chars[0];
			break;
		    }
		}
		// A description that is missing while the code is found leaves the result empty without
		// any error text.
		if (code_found.equals("N")) {
		    error_msg += ("00002^00021|No mapping found for target system passed in query");
		}
	    }

	    if (concepts.length > 1) {
		// When several concepts match, MAP_Code values are tried first with the prefix
		// "name|DSys|TC|", while descriptions still use the "DSys|TC|" prefix.
		String TTVSCPC = name + "|" + DSys + "|" + TC + "|";
		int match = 0;
		for (int g = 0; g < concepts.length; g++) {
		    Concept concept = concepts[g];
		    Concept concept1 = ((ConceptServer) srvr)
			    .fetchAttributes(concept);
		    String[] propertyNames = concept1.getFetchedPropertyNames();

		    for (int j = 0; j < propertyNames.length; j++) {
			String[] attrs = concept1
				.getFetchedPropertyValues(propertyNames[j]);
			for (int z = 0; z < attrs.length; z++) {
			    if (propertyNames[j]
				    .equalsIgnoreCase(MAP_Code)) {
				if (attrs[z].startsWith(TTVSCPC)) {
				    GCODE = attrs[z].substring(TTVSCPC
					    .length(), attrs[z].length());
				    code_found = ("Y");
				    break;
				}
			    }
			}
		    }
		    if (code_found.equals("Y")) {
			for (int j = 0; j < propertyNames.length; j++) {
			    String[] attrs = concept1
				    .getFetchedPropertyValues(propertyNames[j]);
			    for (int z = 0; z < attrs.length; z++) {
				if (propertyNames[j]
					.equalsIgnoreCase(DESCRIPTION)) {
				    if (attrs[z].startsWith(GCODE_DESC)) {
					DESC = attrs[z].substring(GCODE_DESC
						.length(), attrs[z].length());
					desc_found = "Y";
					break;
				    }
				}
			    }
			    if (desc_found.equals("Y"))
				break;
			}
		    }
		    if (code_found.equals("Y") && desc_found.equals("Y")) {
			retTarget += (GCODE) + encoding_chars[0] + (DESC)
				+ encoding_chars[0];
			break;
		    }
		    // Both flags are reset for each concept, so a code and a description are accepted only
		    // when both come from the same concept.
		    code_found = ("N");
		    desc_found = ("N");
		}
		// Fallback pass when no concept gave a MAP_Code pair: it repeats the single-concept CODE
		// and DESCRIPTION prefix match on each concept in turn.
		if (retTarget.equals("")) {
		    for (int g = 0; g < concepts.length; g++) {
			Concept concept = concepts[g];
			Concept concept1 = ((ConceptServer) srvr)
				.fetchAttributes(concept);
			String[] propertyNames = concept1
				.getFetchedPropertyNames();

			for (int j = 0; j < propertyNames.length; j++) {
			    String[] attrs = concept1
				    .getFetchedPropertyValues(propertyNames[j]);
			    for (int z = 0; z < attrs.length; z++) {
				if (propertyNames[j]
					.equalsIgnoreCase(Parent_Code)) {
				    if (attrs[z].startsWith(GCODE_DESC)) {
					GCODE = attrs[z].substring(GCODE_DESC
						.length(), attrs[z].length());
					code_found = "Y";
					break;
				    }

				}
			    }
			}
			if (code_found.equals("Y")) {
			    for (int j = 0; j < propertyNames.length; j++) {
				String[] attrs = concept1
					.getFetchedPropertyValues(propertyNames[j]);
				for (int z = 0; z < attrs.length; z++) {
				    if (propertyNames[j]
					    .equalsIgnoreCase(DESCRIPTION)) {
					if (attrs[z].startsWith(GCODE_DESC)) {
					    DESC = attrs[z].substring(
						    GCODE_DESC.length(),
						    attrs[z].length());
					    desc_found = "Y";
					    break;
					}
				    }
				}
				if (desc_found.equals("Y"))
				    break;
			    }
			}
			if (code_found.equals("Y") && desc_found.equals("Y")) {
			    retTarget += (GCODE) + encoding_chars[0] + (DESC)
				    + encoding_chars[0];
			    break;
			}
			code_found = ("N");
			desc_found = ("N");
		    }
		}
		// GCODE is never cleared between concepts, so this error appears only when no concept
		// yielded a code at all. A code found without a description gives an empty result with no
		// error.
		if (GCODE.equals("")) {
		    error_msg += ("00002^00021|No mapping found for target system passed in query");
		}
	    }
	} catch (DTSException e) {
	    // Any DTSException returns "" at once. Only messages starting with "Expected" add error
	    // text.
	    if (e.getMessage().startsWith("Expected"))
		error_msg += ("00002^00009|No such source system exists");
	    return "";
	}

	// Removes the trailing encoding character, so "99^Text^" becomes "99^Text".
	if (retTarget.equals(""))
	    return retTarget;
	else
	    return retTarget.substring(0, retTarget.length() - 1);
    }

}
