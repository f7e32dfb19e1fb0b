package com.eltelor.dts.server;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.dts.client.AttributeSetDescriptor;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.Property;
import com.eltelor.dts.client.PropertyType;
import com.eltelor.dts.db.DtsDb2_1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;

/**
 * This class module provides the capabilities of Translating a source code
 * into an eltelor code.
 */

public class HL7QueryServer extends com.eltelor.apelonserver.server.QueryServer {

	// // // // // // // // // // // // // // // // // // // // // // //

	private DtsDb2_1 db = null;

	// // // // // // // // // // // // // // // // // // // // // // //
	// class members
	// // // // // // // // // // // // // // // // // // // // // // //

	private com.eltelor.dts.client.SearchServer srvr;
	private com.eltelor.dts.client.TranslateServer trvr;
	private com.eltelor.apelonserver.client.ServerConnectionJDBC srvr_conn;
	private com.eltelor.apelonserver.server.RemoteServerJDBC rs;
	private String error_msg = "ERR|"; // Message
	private char encoding_chars[]; // Set while parsing the query
	private boolean initFailed = false; // Set to true when database not
	// available

	// All Eltelor property types

	PropertyType all_property_types[];

	// Cached class objects for the DTD holder and the DTS query server
	static Class dtdClass;
	static Class queryServerClass;

	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /
	// cache all property types
	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /

	public void HL7_cache() throws Exception {
		all_property_types = ((ConceptServer) srvr).getAllPropertyTypes();
	}

	/**
	 * ClassNotFoundException becomes NoClassDefFoundError, an Error, so the catch (Exception)
	 * blocks in init do not catch it.
	 */
	static Class class$(String x0) {
		try {
			return Class.forName(x0);
		} catch (ClassNotFoundException x1) {
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}

	/**
	 * Parses one pipe-delimited HL7 query and returns the reply text. The reply echoes the header
	 * and the query fields, then the translation result, or an error section when error_msg gained
	 * text. Input shape: 8-char header, segment name, field separator, encoding chars, search id,
	 * query type, component field.
	 */
	public String execute(String eltelor_data) {

		long startTime = System.currentTimeMillis();

		// error_msg is an instance field that the search_case methods overwrite or append to, so
		// it is reset on every call. The check near the end compares against this exact prefix.
		error_msg = "ERR|";

		String response = "";
		String search_id = "";
		String query_type = "";
		String translation_type = "";
		String target_system = "";
		String source_system = "";
		String source_domain = "";
		String source_code = "";
		String seperator_char = "|";

		String Eltelor_header = eltelor_data.substring(0, 8);
		// Only characters 1 to 7 are checked, case-insensitively; character 0 can be anything. The
		// 8 header characters are echoed unchanged.
		if (!Eltelor_header.substring(1, 8).equalsIgnoreCase("HL7:001")) {
			error_msg += "The Eltelor header is not correct. Please send the query again";
		} else
			try {

				response += Eltelor_header;
				eltelor_data = eltelor_data.substring(8);

				// the message header is the first segment
				if (eltelor_data.charAt(0) == 'Q') {

					// The reply segment name is 'R' plus characters 1 and 2 of the query's segment
					// name, e.g. "QRY" gives "RRY".
					response += 'R' + eltelor_data.substring(1, 3);
					// Character 3 is the field separator: it is echoed, and the fields below are
					// found with it.
					seperator_char = "" + eltelor_data.charAt(3);
					response += seperator_char;
					int hldr0_start_index = 4;
					int hldr0_end_index = eltelor_data.indexOf(seperator_char,
							hldr0_start_index);
					// Encoding characters run from index 4 up to the next separator, e.g. "^~\&". Only
					// encoding_chars[0] is used later, as the component separator.
					encoding_chars = new char[hldr0_end_index
							- hldr0_start_index];
					for (int counter = hldr0_start_index; counter < hldr0_end_index; counter++) {
						encoding_chars[counter - hldr0_start_index] = eltelor_data
								.charAt(counter);
						response += encoding_chars[counter - hldr0_start_index];
					}

					hldr0_start_index = hldr0_end_index;
					hldr0_end_index = eltelor_data.indexOf(seperator_char,
							hldr0_start_index + 1);
					search_id = eltelor_data.substring(hldr0_start_index + 1,
							hldr0_end_index);

					hldr0_start_index = hldr0_end_index;
					hldr0_end_index = eltelor_data.indexOf(seperator_char,
							hldr0_start_index + 1);
					query_type = eltelor_data.substring(
							hldr0_start_index + 1, hldr0_end_index);

					hldr0_start_index = hldr0_end_index;
					hldr0_end_index = eltelor_data.indexOf(seperator_char,
							hldr0_start_index + 1);

					// Component Values:
					String hldr_values = eltelor_data.substring(
							hldr0_start_index + 1, hldr0_end_index);

					// Count the number of chars to get positions
					hldr0_start_index = hldr_values.indexOf(encoding_chars[0],
							0);
					// The component field holds five components, each followed by
					// encoding_chars[0], including the last. For example
					// "ORD_TR1^LAB^DOM^123^SYS^" gives translation_type ORD_TR1 and target_system
					// SYS. Without the trailing separator, indexOf returns -1 and substring
					// throws.
					translation_type = hldr_values.substring(0,
							hldr0_start_index);
					hldr0_end_index = hldr_values.indexOf(encoding_chars[0],
							hldr0_start_index + 1);
					source_system = hldr_values.substring(
							hldr0_start_index + 1, hldr0_end_index);
					hldr0_start_index = hldr0_end_index;
					hldr0_end_index = hldr_values.indexOf(encoding_chars[0],
							hldr0_start_index + 1);
					source_domain = hldr_values.substring(
							hldr0_start_index + 1, hldr0_end_index);
					hldr0_start_index = hldr0_end_index;
					hldr0_end_index = hldr_values.indexOf(encoding_chars[0],
							hldr0_start_index + 1);
					source_code = hldr_values.substring(
							hldr0_start_index + 1, hldr0_end_index);
					hldr0_start_index = hldr0_end_index;
					hldr0_end_index = hldr_values.indexOf(encoding_chars[0],
							hldr0_start_index + 1);
					target_system = hldr_values.substring(
							hldr0_start_index + 1, hldr0_end_index);

					// The parsed fields are echoed with a separator after every component,
					// whatever the input had.
					response += seperator_char + search_id + seperator_char
							+ query_type + seperator_char;
					response += translation_type + encoding_chars[0]
							+ source_system + encoding_chars[0];
					response += source_domain + encoding_chars[0]
							+ source_code + encoding_chars[0] + target_system
							+ encoding_chars[0];
					response += seperator_char;

					/* Check if Database is Not Available */

					if (initFailed) {
						// The echoed query is still returned, followed by this error section.
						error_msg += "00002^00001|Database unavailable";
					} else {

						// Search Conditions HERE

						if (translation_type.equals("ORD_TR1"))
							response += search_case1(source_code, target_system);
						else if (translation_type.equals("ORD_TR2"))
							response += search_case2a(source_system,
									source_code);
						else if (translation_type.equals("RST_TR1"))
							response += search_case2b(source_system,
									source_code, target_system);
						else if (translation_type.equals("CST_TR1"))
							response += search_case3(source_system,
									source_domain, source_code, target_system);
						else
							error_msg += "00002^00002|Unknown Translation Type";
					}
				} else {
					error_msg += "The query is not well formatted";
				}
			} catch (Exception e) {
				// This exact message is reported as a database error. Any other exception is
				// reported as a badly formatted query.
				if ("no resource to be had".equalsIgnoreCase(e.getMessage()))
					error_msg += "00002^00001|Database exception error";
				else
					error_msg += "The query is not well formatted";
			}

		// An error section is added only when something was written after the bare prefix.
		if (!error_msg.equals("ERR|"))
			response += "|\r" + error_msg;

		response += seperator_char + "\r";
		// The last character of the remaining input is echoed as-is as the reply's final
		// character.
		response += eltelor_data.substring(eltelor_data.length() - 1);

		/* Return the Built Response To Caller */

		return response;
	}

	public String executePing(Element request) throws SQLException {
		// Boolean.valueOf gives true only for "true" in any case; any other text pings without the
		// database.
		boolean queryDatabase = Boolean.valueOf(
				request.getFirstChild().getNodeValue()).booleanValue();
		return executePing(queryDatabase);
	}

	/**
	 * Used to ping the server. Returns server status
	 * 
	 * @param queryDatabase
	 *            true to ask the database for its current date
	 * @return String the status of the server
	 */
	protected String executePing(boolean queryDatabase) throws SQLException {
		String out = "";
		// create the prolog with this DTD information
		out += com.eltelor.common.xml.XML.createProlog("string", "result.dtd",
				false);
		out += "<string>";

		if (queryDatabase) {
			// Perform a database query -- get the database's current date
			Statement st = conn
					.createStatement();
			// SELECT SYSDATE FROM DUAL is Oracle syntax. Every returned row is concatenated into
			// the result.
			ResultSet rs = null;
			try {
				rs = st
						.executeQuery("SELECT SYSDATE FROM DUAL");

				// create return info
				while (rs.next()) {
					String str = rs.getString(1);
					out += str;
				}
			} finally {
				if (rs != null)
					rs.close();
				st.close();
			}
		} else {
			// just create the current time
			out += (new java.util.Date()).toString();
		}

		out += "</string>";
		return out;
	}

	/**
	 * given a property type name, find its corresponding propertyType object,
	 * if it exists ignoring case
	 * 
	 * @return a PropertyType for this name, null if name is not of a property
	 *         type
	 */

	// ////////////////////////////////////////////////////////////////////////
	// Returns the property type corresponding to a string
	// ////////////////////////////////////////////////////////////////////////

	public PropertyType getCachedPropertyTypeIgnoreCase(String pTypeName) {
		PropertyType ptype = null;
		// all_property_types must already be filled by HL7_cache. The first case-insensitive match
		// wins, and null means no match.
		for (int ii = 0; ii < all_property_types.length; ii++) {
			if (all_property_types[ii].getName().equalsIgnoreCase(pTypeName))
				return all_property_types[ii];
		}
		return ptype;
	}

	public String getPropertyValueIgnoreCase(String pTypeName,
			Property propertys[]) {
		// Returns the value of the first property with a matching name. It returns null when none
		// matches or the array is empty.
		for (int i = 0; i < propertys.length; i++) {
			if (propertys[i].getName().equalsIgnoreCase(pTypeName))
				return propertys[i].getValue();
		}
		return null;
	}

	/**
	 * Initialize the QueryServer. This simply sets the connection to the
	 * appropriate database server client package.
	 */

	// // // // // // // // // // // // // // // // // // // // // //
	// Initialize and open Database
	// // // // // // // // // // // // // // // // // // // // // //

	public void init() {

		initFailed = false;
		// Without a connection nothing is built. execute then answers every query with "Database
		// unavailable".
		if (conn == null) {
			initFailed = true;
			return;
		}

		try {
			((com.eltelor.apelonserver.server.QueryServer) this).setDtd(
					dtdClass != null ? dtdClass
							: (dtdClass = class$("com.eltelor.dts.dtd.DTD")),
					"query.dtd");
			// The order matters. The remote server must have its query server class before the
			// connection wraps it, and HL7_cache needs srvr.
			String args[] = getODLArgs();
			
						try {
							rs = new com.eltelor.apelonserver.server.RemoteServerJDBC(
									args);
							((com.eltelor.apelonserver.server.RemoteServer) rs)
									.setQueryServer(queryServerClass != null ? queryServerClass
											: (queryServerClass = class$("com.eltelor.dts.server.QueryServer")));
							srvr_conn = new com.eltelor.apelonserver.client.ServerConnectionJDBC(
									rs);
							srvr = com.eltelor.dts.client.SearchServer
									.createInstance(srvr_conn);
							trvr = com.eltelor.dts.client.TranslateServer
									.createInstance(srvr_conn);
							// HL7_cache casts srvr to ConceptServer, so the SearchServer instance
							// must also be a ConceptServer.
							HL7_cache();
						} catch (Exception ex) {
							ex.printStackTrace();
							// Any failure leaves the server marked unavailable instead of
							// propagating.
							initFailed = true;
						}
		} catch (Exception e) {
			e.printStackTrace();
			initFailed = true;
		}
	}

	/**
	 * Return true if this service is open for requests
	 * 
	 * @return boolean true if open, false otherwise
	 */

	public boolean isOpen() {
		if (initFailed)
			return false;
		else
			return true;
	}

	/**
	 * Used to ping the server. Returns server status
	 * 
	 * @param query
	 *            The query representing a sample request
	 * @return String the status of the server
	 */

	public String ping(org.w3c.dom.Document query) throws SQLException,
			com.eltelor.common.xml.XMLException {
		// go to the heart of the request
		return executePing(query.getDocumentElement());
	}

	/*******************************************************************
	 * Used for Case: 1 Given a source code, find its value for the target
	 * system property.
	 * 
	 * @param in
	 *            The source code
	 * @param source
	 *            The target system property name
	 * @return String the value of the target system property
	 * 
	 *******************************************************************/

	public String search_case1(String in, String source) throws EltelorException {
		String response = "";
		try {
			//
			// Fetch the target system property
			AttributeSetDescriptor asd = new AttributeSetDescriptor(source);
			// source is the property type name of the target system. A missing type ends the
			// search before any query runs.
			PropertyType inst_name = getCachedPropertyTypeIgnoreCase(source);
			if (inst_name == null) {
				error_msg = "ERR|00002^00003|No Property found for Target System passed in query|";
				return "";
			}
			asd.addProperty(inst_name);
			// Subconcepts and superconcepts are excluded, so only the named concepts and the
			// target property are fetched.
			asd.setQueryHasSubs(false);
			asd.setQueryHasSups(false);

			Concept[] concepts = srvr
					.findConceptsWithNameMatching(in, asd);

			if (concepts.length == 0) {
				error_msg = "ERR|00002^00003|No Concept found for Source Code passed in query|";
				return "";
			}

			// Only the first concept is used when several names match.
			Concept cpt = concepts[0];

			// Value of the target system property
			if ((response = getPropertyValueIgnoreCase(source, cpt
					.getFetchedProperties())) == null) {
				error_msg = "ERR|00002^00005|Target System not found for Source Code passed in query";
				return "";
			}
		} catch (com.eltelor.dts.client.DTSException dtse) {
			error_msg = "ERR|00002^00001|Database exception error";
			return "";
		}
		return response;
	}

	// Case 2I: Given an order, find a result name -- in search for Lab
	// Component Domain
	public String search_case2a(String domain, String name)
			throws EltelorException {
		try {
			// Domain of Code
			PropertyType inst_name = getCachedPropertyTypeIgnoreCase(
					domain);

			if (inst_name == null) {
				error_msg = "ERR|00002^00011|No Property found for Source System passed in query|";
				return "";
			}

			// Property holding the lab component
			String dbFormName = "Lab_Component";

			// Get all properties for Lab Component
			AttributeSetDescriptor asd = new AttributeSetDescriptor(
					"Lab_Component");
			PropertyType lab_component = getCachedPropertyTypeIgnoreCase(dbFormName);
			if (lab_component == null) {
				error_msg = "ERR|00002^00011|No Property for for Lab Component|";
				return "";
			}
			asd.addProperty(lab_component);
			asd.setQueryHasSubs(false);
			asd.setQueryHasSups(false);

			// domain names the source system property type, and name is the value matched against
			// it.
			Concept[] concepts = srvr.findConceptsWithPropertyMatching(
					inst_name, name, asd);

			// No Concept Found for Source name & Domain
			if (concepts.length == 0) {
				error_msg = "ERR|00002^00011|No Concept found for Source System and Source Code passed in query|";
				return "";
			}

			// Found exactly one match -- return
			if (concepts.length == 1) {
				// A single match is returned whether or not it has a Lab_Component.
				return concepts[0].getName();
			}

			// Else search this for a lab_component
			for (int ii = 0; ii < concepts.length; ii++) {
				// With several matches, the first one carrying a Lab_Component value is returned.
				Concept cpt = concepts[ii];
				if ((getPropertyValueIgnoreCase(dbFormName,
						cpt.getFetchedProperties())) != null)
					return cpt.getName();
			}

			error_msg = "ERR|00002^00010|No Concept found for Source System passed in query|";
			return "";
		} catch (com.eltelor.dts.client.DTSException dtse) {
			error_msg = "ERR|00002^00001|Database exception error";
			return "";
		}
	}

	// case 2II: Given an result, find test in lab and Mmond
	public String search_case2b(String domain, String name, String ord_code)
			throws EltelorException {
		try {
			// Domain of Code
			PropertyType inst_name = getCachedPropertyTypeIgnoreCase(
					domain);
			if (inst_name == null) {
				error_msg = "ERR|00002^00011|No Property found for Source System passed in query|";
				return "";
			}

			// Property holding the lab component
			String dbFormName = "Lab_Component";

			// Get all properties for Lab Component
			AttributeSetDescriptor asd = new AttributeSetDescriptor(
					"Lab_Component");
			PropertyType lab_component = getCachedPropertyTypeIgnoreCase(dbFormName);
			if (lab_component == null) {
				error_msg = "ERR|00002^00011|No Property for for Lab Component|";
				return "";
			}
			asd.addProperty(lab_component);
			asd.setQueryHasSubs(false);
			asd.setQueryHasSups(false);

			Property props[];
			Concept[] concepts = srvr.findConceptsWithPropertyMatching(
					inst_name, name, asd);

			// No Concept Found for Source name & Domain
			if (concepts.length == 0) {
				error_msg = "ERR|00002^00011|No Concept found for Source System and Source Code passed in query|";
				return "";
			}

			// Found exactly one match -- return
			if (concepts.length == 1) {
				return concepts[0].getName();
			}

			// When the result code equals the order code, the order itself is wanted: the first
			// match without a Lab_Component.
			if (name.equals(ord_code)) {
				// Else search this for a concept without a lab_component
				for (int ii = 0; ii < concepts.length; ii++) {
					Concept cpt = concepts[ii];
					if ((getPropertyValueIgnoreCase(dbFormName, cpt
							.getFetchedProperties())) == null) {
						return cpt.getName();
					}
				}// no concept for source system & code
				error_msg = "ERR|00002^00011|No Concept found for Source System and Source Code passed in query|";
				return "";
			} else if (ord_code.equals("")) {
				// An empty order code is checked only after the equality test above.
				error_msg = "ERR|00002^00015|Parent Order Code Not Provided|";
				return "";
			} else {
				Concept[] ordrs = srvr.findConceptsWithPropertyMatching(
						inst_name, ord_code, asd);
				if (ordrs.length >= 1) {
					for (int jj = 0; jj < ordrs.length; jj++) {
						props = ordrs[jj].getFetchedProperties();
						for (int ii = 0; ii < props.length; ii++) {
							// This property name comparison is case-sensitive, unlike the lookups
							// above. The value is returned only if it names one of the result
							// concepts, so it equals that concept's name.
							if (props[ii].getName().equals("Lab_Component")) {
								for (int kk = 0; kk < concepts.length; kk++) {
									if (concepts[kk].getName().equals(
											props[ii].getValue())) {
										return props[ii].getValue();
									}
								}
							}
						}
					}
					// Reached when no order's Lab_Component names a matched result concept.
					error_msg = "ERR|00002^00012|More than one concept found for Source System and Source Code passed in query|";
					return "";
				} else {
					error_msg = "ERR|00002^00016|Parent Order Code Not found|";
					return "";
				}
			}
		} catch (com.eltelor.dts.client.DTSException dtse) {
			error_msg = "ERR|00002^00001|Database exception error";
			return "";
		}
	}

	// Case 3: map a source system code to the target system's code and
	// description
	public String search_case3(String instrument, String code, String domain,
			String target) throws EltelorException {
		try {
			// Value of the CODE property for the source system
			String source_key = instrument + "|" + code + "|" + domain;
			// Prefix of the CODE and DESCRIPTION values for the target system
			String target_key = target + "|" + code + "|";
			String codeName = "CODE";
			String mapCodeName = "MAP_Code";
			String descriptionName = "DESCRIPTION";

			PropertyType code_type = getCachedPropertyTypeIgnoreCase(codeName);
			if (code_type == null) {
				error_msg = "ERR|00002^00011|No Property found for CODE|";
				return "";
			}
			PropertyType map_code_type = getCachedPropertyTypeIgnoreCase(mapCodeName);
			if (map_code_type == null) {
				error_msg = "ERR|00002^00011|No Property found for MAP_Code|";
				return "";
			}
			PropertyType description_type = getCachedPropertyTypeIgnoreCase(descriptionName);
			if (description_type == null) {
				error_msg = "ERR|00002^00011|No Property found for DESCRIPTION|";
				return "";
			}

			AttributeSetDescriptor asd = new AttributeSetDescriptor("CST");
			asd.addProperty(code_type);
			asd.addProperty(map_code_type);
			asd.addProperty(description_type);
			asd.setQueryHasSubs(false);
			asd.setQueryHasSups(false);

			Concept[] concepts = srvr.findConceptsWithPropertyMatching(
					code_type, source_key, asd);

			if (concepts.length == 0) {
				// This appends rather than replaces, so it relies on execute having reset
				// error_msg to "ERR|".
				error_msg = error_msg
						+ "00002^00020|No concept found for source system and source domain";
				return "";
			}

			if (concepts.length == 1) {
				// We found the concept
				Property[] props = concepts[0].getFetchedProperties();

				String apc = null;
				String mnnd = null;
				for (int jj = 0; jj < props.length; jj++) {
					String val = props[jj].getValue();
					if ((props[jj].getName().equalsIgnoreCase(codeName))
							&& (val.startsWith(target_key))) {
						// A CODE value "SYS|CHEM|4567" gives apc "4567". The result joins code and
						// description with encoding_chars[0], e.g. "4567^Glucose", so execute must
						// have parsed the header first.
						apc = val.substring(target_key.length(), val.length());
					}

					if ((props[jj].getName().equalsIgnoreCase(descriptionName))
							&& (val.startsWith(target_key))) {
						mnnd = val.substring(target_key.length(), val.length());
					}

					// A result is returned as soon as both a code and a description matching the
					// target have been seen, in either order.
					if (apc != null && mnnd != null) {
						return apc + encoding_chars[0] + mnnd;
					}
				}// for
				error_msg = "ERR|00002^00021|No mapping found for target system passed in query";
				return "";
			}

			if (concepts.length > 1) {
				Property props[];

				// Search all concepts for a mapped code first
				String tsys_code_key = instrument + "|" + target + "|" + code + "|";
				for (int kk = 0; kk < concepts.length; kk++) {
					props = concepts[kk].getFetchedProperties();
					String apc = null;
					String mnnd = null;
					// For Each Concept Search all properties and find the apc+mnnd
					for (int jj = 0; jj < props.length; jj++) {
						String val = props[jj].getValue();
						if ((props[jj].getName().equalsIgnoreCase(mapCodeName))
								&& (val.startsWith(tsys_code_key))) {
							apc = val.substring(tsys_code_key.length(),
									val.length());
						}

						if ((props[jj].getName().equalsIgnoreCase(descriptionName))
								&& (val.startsWith(target_key))) {
							mnnd = val.substring(target_key.length(),
									val.length());
						}

						if (apc != null && mnnd != null) {
							return apc + encoding_chars[0] + mnnd;
						}
					}// for
				}// for

				// Then fall back to the target system's code
				for (int kk = 0; kk < concepts.length; kk++) {
					props = concepts[kk].getFetchedProperties();
					String apc = null;
					String mnnd = null;
					for (int jj = 0; jj < props.length; jj++) {
						String val = props[jj].getValue();
						if ((props[jj].getName().equalsIgnoreCase(codeName))
								&& (val.startsWith(target_key))) {
							apc = val.substring(target_key.length(),
									val.length());
						}

						if ((props[jj].getName().equalsIgnoreCase(descriptionName))
								&& (val.startsWith(target_key))) {
							mnnd = val.substring(target_key.length(),
									val.length());
						}

						if (apc != null && mnnd != null) {
							return apc + encoding_chars[0] + mnnd;
						}
					}// for
				}// for
			}

			// Reached when neither pass finds a concept with both a code and a description.
			error_msg = "ERR|00002^00021|No mapping found for target system passed in query";
			return "";
		} catch (com.eltelor.dts.client.DTSException dtse) {
			error_msg = "ERR|00002^00001|Database exception error";
			return "";
		}
	}
}
