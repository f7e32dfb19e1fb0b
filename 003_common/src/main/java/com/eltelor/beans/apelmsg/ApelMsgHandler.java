package com.eltelor.beans.apelmsg;

import com.eltelor.common.log4j.Categories;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Looks up message texts by id ("DTS-0012"). The texts come from the message
 * files that the ApelMsgConfig implementations name; a file holds
 * &lt;message id="..."&gt;text&lt;/message&gt; elements, where {0}, {1} ... stand
 * for the arguments.
 */
public class ApelMsgHandler
{
	private static ApelMsgHandler instance;

	/** id -> text */
	private Map messages = new HashMap();

	private ApelMsgHandler()
	{
		for (Iterator it = ServiceLoader.load(ApelMsgConfig.class).iterator(); it.hasNext(); )
		{
			ApelMsgConfig config = (ApelMsgConfig) it.next();
			String[] types = config.getSupportedMsgTypes();
			for (int i = 0; i < types.length; i++)
				load(config, types[i]);
		}
	}

	public static synchronized ApelMsgHandler getInstance()
	{
		if (instance == null)
			instance = new ApelMsgHandler();
		return instance;
	}

	private void load(ApelMsgConfig config, String type)
	{
		try
		{
			InputStream in;
			File external = new File("." + config.getExternalResourcePath(type));
			if (external.isFile())
				in = new FileInputStream(external);
			else
				in = ApelMsgHandler.class.getResourceAsStream(config.getResourcePath(type));
			if (in == null)
				throw new IllegalStateException("message file not found: " + config.getResourcePath(type));
			NodeList list;
			try
			{
				list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("message");
			}
			finally
			{
				in.close();
			}
			for (int i = 0; i < list.getLength(); i++)
			{
				Element e = (Element) list.item(i);
				messages.put(e.getAttribute("id"), e.getTextContent().trim());
			}
		}
		catch (Exception e)
		{
			Categories.systemLogging().error("cannot load the " + type + " messages", e);
		}
	}

	/**
	 * @return the message text with the arguments filled in; an unknown id gives
	 *         the id and the arguments
	 */
	public String getMsgText(String id, Object[] args)
	{
		String text = (String) messages.get(id);
		if (text == null)
		{
			StringBuffer sb = new StringBuffer("unknown message " + id);
			for (int i = 0; args != null && i < args.length; i++)
				sb.append(i == 0 ? ": " : ", ").append(args[i]);
			return sb.toString();
		}
		return MessageFormat.format(text, args);
	}

	/**
	 * @return the message id followed by its text
	 */
	public String getMsg(String id, Object[] args)
	{
		return id + ": " + getMsgText(id, args);
	}
}
