/*
 * Builds null, Boolean, String, Boolean array, String array and array-of-String-array results from
 * a response document. All the work happens at element end, because startElement does nothing.
 * Each true, false or string element pushes its value on the inherited stack and bumps a counter.
 * The enclosing booleans, strings or stringsCollection element then pops exactly that many items
 * back into an array in document order and pushes the array. The counters are instance state
 * shared across events, targetObject keeps the last value produced, and the static accessors parse
 * with the null element name and turn a null result into an empty array of the expected type.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles &lt;null/&gt;, boolean and string elements in the DTS response XML
 * streams.
 */
public class CommonResultHandler extends DTSSaxHandler
{
    final static String NULL_HANDLER_NAME        = "null"; 
    final static String BOOLEAN_HANDLER_NAME     = "boolean"; 
    final static String STRING_HANDLER_NAME      = "string"; 

    /**
     * Character data accumulates here from every characters event and is cleared only when a
     * string element closes.
     */
    private StringBuffer value = new StringBuffer();

    /**
     * Items pushed since their enclosing array last closed: strings per strings element, String
     * arrays per stringsCollection, and Boolean values.
     */
    private int stringCount;
    private int stringsCount;
    private int booleanCount;

    public CommonResultHandler()
    {
        handlerName = NULL_HANDLER_NAME;
        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/common.dtd",
			commonDtdClass == null ? (commonDtdClass = classForName("com.eltelor.dts.dtd.common.DTD")) : commonDtdClass,    
            "common.dtd");
    }


    public void characters(char []ch, int start, int length) throws SAXException
    {

        String s = new String(ch, start, length);
        value.append(s);
    }

    /**
     * Zeroes all three counters, so a new document does not pop items counted in an earlier one.
     */
    protected void init()
    {
        stringCount = 0;
        stringsCount = 0;
        booleanCount = 0;
    }

    /**
     * Nothing is pushed on start; each element is handled entirely in endElement.
     */
    public void startElement(String namespaceURI, String elemName, String qName, Attributes atts) throws SAXException
    {
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        // A null element leaves targetObject null and pushes nothing, so the accessors'
        // empty-array defaults apply.
        if (localName.equals(NULL_HANDLER_NAME))
        {
            targetObject = null;
        }
        else if (localName.equals("true"))
        {
            // The value comes from the element name itself: Boolean.valueOf turns the names true
            // and false into the two Boolean constants.
            targetObject = Boolean.valueOf(localName);
            stack.push(targetObject);
            booleanCount++;
        }
        else if (localName.equals("false"))
        {
            targetObject = Boolean.valueOf(localName);
            stack.push(targetObject);
            booleanCount++;
        }
        else if (localName.equals("booleans"))
        {
            Boolean []a = new Boolean[booleanCount];
            // Pops from the top and fills the array from the end backwards, which keeps document
            // order. Example: with true, false, true pushed, it sets a[2]=true, a[1]=false and
            // a[0]=true.
            for(int i=booleanCount; i>0; i--)
            {
                a[i-1] = (Boolean)stack.pop();
            }

            targetObject = a;
            stack.push(targetObject);
        }
        else if (localName.equals(STRING_HANDLER_NAME))
        {
            // The buffered text becomes both the result and the stack item, and the buffer is then
            // cleared for the next string.
            targetObject = value.toString();
            stack.push(value.toString());
            value.setLength(0);
            stringCount++;
        }
        else if (localName.equals("strings"))
        {
            // The count is copied and reset before popping, so the next strings element starts
            // counting from zero; each finished array adds one to stringsCount.
            int localStringCount = stringCount;
            stringCount = 0;
            String []a = new String [localStringCount];
            for(int i=localStringCount; i>0; i--)
            {
                a[i-1] = (String)stack.pop();
            }

            targetObject = a;
            stack.push(targetObject);
            stringsCount++;
        }
        else if (localName.equals("stringsCollection"))
        {
            // Example: groups of two strings and one string push two String arrays, stringsCount
            // is 2, and the arrays come back as a[0] and a[1] in document order.
            int localStringsCount = stringsCount;
            stringsCount = 0;
            Object [] a = new Object [localStringsCount];
            for(int i=localStringsCount; i>0; i--)
            {
                // Each popped item must be a String array, so only strings groups may lie between
                // the items of a collection.
                a[i-1] = (String[])stack.pop();
            }

            targetObject = a;
            stack.push(targetObject);
        }
    }
    
    public static Object getObject(String str) throws XMLException
    {
        return getObject(str, NULL_HANDLER_NAME);
    }

    public static Object getBooleans(String str) throws XMLException
    {
        // A null result becomes an empty Boolean array, so callers can cast without a null check.
        Object result = getObject(str, NULL_HANDLER_NAME);
        if (result == null)
        {
            result = new Boolean[0];
        }

        return result;
    }


    public static Object getStrings(String str) throws XMLException
    {
        // Likewise, a null result becomes an empty String array.
        Object result = getObject(str, NULL_HANDLER_NAME);
        if (result == null)
        {
            result = new String[0];
        }

        return result;
    }

    public static Object getStringsCollection(String str) throws XMLException
    {
        // A null result becomes an empty Object array, matching the outer type of a strings
        // collection.
        Object result = getObject(str, NULL_HANDLER_NAME);
        if (result == null)
        {
            result = new Object[0];
        }

        return result;
    }
    
    public static void main(String []args) throws Exception
    {
        BufferedReader reader = new BufferedReader (new InputStreamReader(new FileInputStream(args[0])));
        
        String result = "";
        String line = null;
        Object o = null;
        while ((line = reader.readLine()) != null)
        {
            result += line + "\n";
        }
        reader.close();
        System.out.println(result);
        // The suffix of the file name picks which accessor to call and which type to cast the
        // result to.
        if (args[0].endsWith("true.xml") || args[0].endsWith("false.xml"))
        {
            long start = System.currentTimeMillis();
            o = getObject(result);
            long end = System.currentTimeMillis();
            System.out.println(((Boolean)o).booleanValue());
        }
        else if (args[0].endsWith("strings.xml"))
        {
            String []a = (String[])getStrings(result);
            for(int i=0; i<a.length; i++)
            {
                System.out.println();
                System.out.println("strings: " + a[i]);
                System.out.println();
            }
        }
        else if (args[0].endsWith("stringscollection.xml"))
        {
            Object[] a = (Object[])getStringsCollection(result);
            for(int i=0; i<a.length; i++)
            {
                String []s = (String[])a[i];
                for(int j=0; j<s.length; j++)
                {
                    System.out.println();
                    System.out.println("strings: " + s[j]);
                    System.out.println();
                }
            }
        }
        else if (args[0].endsWith("booleans.xml"))
        {
            Boolean[] a = (Boolean [])getBooleans(result);
            System.out.println(a.getClass().getName());
            System.out.println("values.length: " + a.length + " " + a.getClass().isArray());
            for(int i=0; i<a.length; i++)
            {
                System.out.println("Boolean[" + i + "]: " + a[i]);
            }
            long start = System.currentTimeMillis();
            // Parses the same text again through getObject and treats the untyped result as an
            // Object array.
            Object b = getObject(result);
            Object[] values = (Object[])b;
            System.out.println("valuess.length: " + values.length);
            for(int i=0; i<values.length; i++)
            {
                System.out.println("Boolean[" + i + "]: " + values[i]);
            }
            long end = System.currentTimeMillis();
            System.out.println(b);
        }
        else
        {
            long start = System.currentTimeMillis();
            Object res = getObject(result);
            long end = System.currentTimeMillis();
            System.out.println(res);
        }
    }

    // utility methods

	// lazily loaded class used to locate the bundled DTD resources
	static Class commonDtdClass;
	/**
	 * Rethrows a missing class as NoClassDefFoundError with the original exception as its cause.
	 */
	static Class classForName(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException x) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
		}
	}
}
