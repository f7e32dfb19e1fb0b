package com.eltelor.common.license.server;

import com.eltelor.common.xml.XMLException;

import java.sql.SQLException;

import org.w3c.dom.Document;

/**
 * A query server that answers the license requests of a LicenseQuery.
 */
public interface LicenseServer
{
	/**
	 * @param doc the getLicense request
	 * @return the result document holding the license
	 */
	public String getLicense(Document doc) throws SQLException, XMLException;

	/**
	 * @param doc the getAllLicenses request
	 * @return the result document holding the licenses
	 */
	public String getAllLicenses(Document doc) throws SQLException, XMLException;
}
