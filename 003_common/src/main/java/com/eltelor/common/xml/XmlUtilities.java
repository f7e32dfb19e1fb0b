/*
 * Converts text to and from XML form for the four characters &, ", < and >, using a lookup table
 * built on first use, and replaces one character with a string. escape() maps each character
 * through characterMap(), asEscapedCdata() appends that escaped text to a caller's buffer, and
 * removeEscapeSequences() turns the four entities back into characters.
 */
package com.eltelor.common.xml;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common XML utility functions.
 */

public class XmlUtilities{

    protected static Hashtable fCharacterMap;

    /**
     * Each character goes through characterMap(), so "a<b" becomes "a&lt;b". An empty string gives
     * "".
     */
    public static String escape(String string) {
        String result = "";
        for (int i = 0; i < string.length(); ++i) {
            String code = "" + string.charAt(i);
            // The table is keyed by one-character strings, so each char is wrapped as a String
            // before lookup; characters not in the table come back null and are copied unchanged.
            String mappedCode = (String)characterMap().get(code);
            result = result + (mappedCode != null ? mappedCode : code);
        }
        return result;
    }

    /**
     * util method to remove escaped characters from attribute values
     */

    public static String removeEscapeSequences(String str) {
        // Regexp remove &
        Pattern pat = Pattern.compile("&amp;");
        // None of the four entity texts contains a regex metacharacter, so each pattern matches
        // its text literally.
        Matcher mat = pat.matcher(str);
        str = mat.replaceAll("&");
        // Regexp remove "
        pat = Pattern.compile("&quot;");
        mat = pat.matcher(str);
        str = mat.replaceAll("\"");
        // Regexp remove <
        pat = Pattern.compile("&lt;");
        mat = pat.matcher(str);
        str = mat.replaceAll("<");
        // Regexp remove >
        pat = Pattern.compile("&gt;");
        mat = pat.matcher(str);
        str = mat.replaceAll(">");
        
        return str;
    }

    /**
     * util method replacing every occurrence of a character with a string
     */

    public static String replace(String buffer, char original, String replacement) {
        int i;
        char current;
        StringBuffer result;
        result = new StringBuffer();
        for (i = 0; i < buffer.length(); i++) {
            current = buffer.charAt(i);
            // A replacement of "" deletes each occurrence, and replace("a.b", '.', "::") gives
            // "a::b".
            if (current == original) {
                result.append(replacement);
            }
            else {
                result.append("" + current);
            }
        }
        return result.toString();
    }

    public static void asEscapedCdata(StringBuffer buffer, String s) {
        // A null string appends nothing.
        if (s != null) {
            buffer.append(escape(s));
        }
    }

    protected static final Hashtable characterMap() {
        // The table is filled on the first call and reused afterwards.
        if (fCharacterMap == null) {
            fCharacterMap = new Hashtable();
            fCharacterMap.put("&", "&amp;");
            fCharacterMap.put("\"", "&quot;");
            fCharacterMap.put("<", "&lt;");
            fCharacterMap.put(">", "&gt;");
        }
        return fCharacterMap;
    }

	/**
	 * Returns null until characterMap() has run at least once.
	 */
	public static Hashtable getfCharacterMap() {
		return fCharacterMap;
	}




}
