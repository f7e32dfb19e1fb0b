package com.eltelor.beans.apelmsg;

/**
 * Names the message files of one or more message types. Implementations are
 * listed in META-INF/services/com.eltelor.beans.apelmsg.ApelMsgConfig, where
 * ApelMsgHandler finds them.
 */
public interface ApelMsgConfig
{
	/**
	 * @return the message types, the prefix of their message ids (e.g. "DTS")
	 */
	public String[] getSupportedMsgTypes();

	/**
	 * @return the class path resource of the message file of the type
	 */
	public String getResourcePath(String msgType);

	/**
	 * @return the path, below the working directory, of a file that replaces
	 *         the message file of the type when it exists
	 */
	public String getExternalResourcePath(String msgType);
}
