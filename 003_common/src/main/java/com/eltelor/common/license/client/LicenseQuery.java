package com.eltelor.common.license.client;

/**
 * A query that reads the licenses a server holds.
 */
public interface LicenseQuery
{
	/**
	 * @param name name of the license (a feature)
	 * @return the license
	 */
	public String getLicense(String name) throws Exception;

	/**
	 * @param condition the product the licenses belong to
	 * @return the licenses
	 */
	public String[] getAllLicenses(String condition) throws Exception;
}
