package com.eltelor.common.xml;

import org.w3c.dom.Node;

/**
 * Raised when an XML document cannot be parsed or holds an unexpected element.
 */
public class XMLException extends Exception
{
	public XMLException(String message)
	{
		super(message);
	}

	public XMLException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * @param message what is wrong
	 * @param node the element at fault; its name is added to the message
	 */
	public XMLException(String message, Node node)
	{
		super(message + ": " + nodeName(node));
	}

	/**
	 * @param node the element at fault
	 * @param cause the exception raised while reading it
	 */
	public XMLException(Node node, Throwable cause)
	{
		super(nodeName(node) + ": " + cause.getMessage(), cause);
	}

	private static String nodeName(Node node)
	{
		return node == null ? "null" : node.getNodeName();
	}
}
