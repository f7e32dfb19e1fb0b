/*
 * Turns a database constraint name into a message a user can read. Each handle call reloads an
 * XStream-serialized HashMap from a resource beside this class and looks up the upper-cased
 * constraint name. When it finds a String[] entry, it formats that entry into the matching
 * pattern. A null name, an unknown key or an unreadable resource all fall back to the fixed
 * default text.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.common.log4j.Categories;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Purpose: Map the Constraint name to a Constraint Message.
 */
public class SQLMessageHandler
{
	
	
	/**
	 * Pattern arguments come by position from the mapped String[]. The entry {"Term", "namespace",
	 * "name"} gives "Term already exists in the knowledgebase for the given namespace.\nPlease use
	 * a different name."
	 */
	public static String UNIQUE_CONST_MESSAGE_PATTERN = "{0} already exists in the knowledgebase for the given {1}.\nPlease use a different {2}.";
	public static String UNIQUE_CONST_MESSAGE_DEFAULT = "The Object already exists in the knowledgebase.";
	public static String FOREIGNKEY_CONST_MESSAGE_DEFAULT = "Can not modify the object. The object has been deleted from the knowledgebase.";
	/**
	 * This pattern uses its arguments out of order: {"concept", "property"} yields "Can not add,
	 * modify, or delete property. The concept has been deleted from the knowledgebase."
	 */
	public static String FOREIGNKEY_CONST_MESSAGE_PATTERN = "Can not add, modify, or delete {1}. The {0} has been deleted from the knowledgebase.";



	/* 
	 * Purpose: Return a user message for a known unique constraint name.
	 */
	public static String handleUniqueConstraint(String constName) 
	{	
		String rtnMessage = UNIQUE_CONST_MESSAGE_DEFAULT;

		if(constName == null)
			return rtnMessage;

		// Load the map from a file
		HashMap uniqueConstraintFormats = loadUniqueConstMessageMap();				
		
		// The map is read again on every call. The lookup upper-cases the name, so keys in the
		// resource must be stored upper case to ever match.
		String[] objInfo = (String[])uniqueConstraintFormats.get(constName.toUpperCase());
		if(objInfo != null)
			rtnMessage = MessageFormat.format(UNIQUE_CONST_MESSAGE_PATTERN, objInfo);		

		return rtnMessage;
	}
	
	// Load the Map from a resource file using XStream
	private static HashMap loadUniqueConstMessageMap()
	{		
		HashMap map = new HashMap();
		
		BufferedReader br = null;
		String file = "unique-constraints-message-map.xml";
		
		try 
		{
		// A relative resource name resolves in this class's package directory. If the resource is
		// absent, the null stream fails in the InputStreamReader constructor, the failure is
		// caught below, and an empty map is returned.
		InputStream is = SQLMessageHandler.class.getResourceAsStream(file);
		
		br = new BufferedReader(new InputStreamReader(is));
		
		XStream xstream = new XStream();
		// Any failure here, including content that is not a HashMap, is logged and leaves the
		// empty map, so every lookup misses.
		map = (HashMap) xstream.fromXML(br);
		} catch (Exception e) {
			Categories.dataIo().warn(new StringBuffer().append("Unable to read file ").append(file).toString());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Categories.dataIo().warn(new StringBuffer().append("Unable to close file ").append(file).toString());
				}
			}
		}
		return map;
	}
		
	//****************************************************************************

	/* 
	 * Purpose: Return a user message for a known foreign key constraint name.
	 */
	public static String handleForeignKeyConstraint(String constName) 
	{		
		String rtnMessage = FOREIGNKEY_CONST_MESSAGE_DEFAULT;
		
		if(constName == null)
			return rtnMessage;

		// Load the map from a file
		HashMap foreignKeyConstraintFormats = loadForeignKeyConstMessageMap();		
		
		// Same upper-case lookup as the unique case, but against a separately loaded resource.
		String[] objInfo = (String[])foreignKeyConstraintFormats.get(constName.toUpperCase());
		if(objInfo != null)
			rtnMessage = MessageFormat.format(FOREIGNKEY_CONST_MESSAGE_PATTERN, objInfo);		

		return rtnMessage;
	}

	// Load the Map from a resource file using XStream
	private static HashMap loadForeignKeyConstMessageMap()
	{		
		HashMap map = new HashMap();
		
		BufferedReader br = null;
		String file = "foreignkey-constraints-message-map.xml";
		
		try 
		{
		InputStream is = SQLMessageHandler.class.getResourceAsStream(file);
		
		br = new BufferedReader(new InputStreamReader(is));
		
		XStream xstream = new XStream();
		map = (HashMap) xstream.fromXML(br);
		} catch (Exception e) {
			Categories.dataIo().warn(new StringBuffer().append("Unable to read file ").append(file).toString());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Categories.dataIo().warn(new StringBuffer().append("Unable to close file ").append(file).toString());
				}
			}
		}
		return map;
	}		
    
    public static void main(String[] args)
    {        
		// Prints each unique-constraint key in sorted order with its formatted message. Sorting
		// needs mutually comparable keys, which holds for the String keys the lookup expects.
		ArrayList keys = new ArrayList(loadUniqueConstMessageMap().keySet());
		Collections.sort(keys);
        
        for(int i=0; i < keys.size(); i++)
        {
            String key = (String)keys.get(i);
            System.out.println(key);
            System.out.println(SQLMessageHandler.handleUniqueConstraint(key));
            System.out.println("");
        }
   
    }
}
