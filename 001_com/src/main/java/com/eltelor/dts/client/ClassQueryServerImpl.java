/*
 * Concrete ClassQueryServer that keeps its connection and, when built, points the DTD setup at
 * result.dtd through the com.eltelor.dts.dtd.DTD class.
 */
package com.eltelor.dts.client;

import com.eltelor.common.client.ServerConnection;

class ClassQueryServerImpl extends ClassQueryServer {
	public ClassQueryServerImpl(ServerConnection srvr)
	throws DTSException {
		this.srvr = srvr;
		// The DTD class is looked up only while the static cache is null, so later instances reuse
		// it.
		if (dtdClass != null)
			setDtdFile(dtdClass, "result.dtd");
		else {
			dtdClass = classForName("com.eltelor.dts.dtd.DTD");
			setDtdFile(dtdClass, "result.dtd");
		}
	}

	public ClassQueryServerImpl(ServerConnection srvr, boolean concept_id_naming)
	throws DTSException {
		this.srvr = srvr;
		if (dtdClass != null)
			setDtdFile(dtdClass, "result.dtd", concept_id_naming);
		else {
			dtdClass = classForName("com.eltelor.dts.dtd.DTD");
			setDtdFile(dtdClass, "result.dtd", concept_id_naming);
		}
	}

	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError, so the constructors need not
	 * declare ClassNotFoundException.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	static Class dtdClass;
	private ServerConnection srvr;
	protected ServerConnection getServerConnection() {
		return srvr;
	}
}
