package com.eltelor.common.xml;

/**
 * Parses a result document sent by a server.
 */
public interface ResultParser
{
	/**
	 * Parses the result, validating it against its DTD.
	 * @param xmlres the result document
	 * @param resourceClass class beside which the DTD ships
	 * @param dtdUrlString URL by which the document names its DTD
	 * @param dtdFilenameString resource name of the DTD
	 */
	public void parseResult(String xmlres, Class resourceClass, String dtdUrlString, String dtdFilenameString)
		throws Exception;

	/**
	 * @return whether the last parse reported errors
	 */
	public boolean hasErrors();

	/**
	 * @return the text of the last error, or null
	 */
	public String getException();
}
