/*
 * Console prompt helpers for the tutorial samples: promptForString reads one raw line, and
 * promptForArrayItem prints a numbered menu and loops until a valid 1-based choice is typed. Both
 * build a new reader over System.in on every call.
 */
package com.eltelor.dts.samples.tutorial;

import com.eltelor.dts.client.common.DTSObject;
import com.eltelor.dts.client.match.Silo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PromptUtil {

        public static String promptForString(String prompt)
        throws IOException
        {
                // print, not println, keeps the typed answer on the same line as the prompt;
                // readLine returns null at end of input, and that null goes back to the caller
                // unchanged.
                System.out.print(prompt);
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                return in.readLine();
        }

        /**
         * Returns the 0-based index of the chosen item. Non-numeric input just repeats the
         * prompt; end of input throws IllegalStateException. With an empty array no entry is ever
         * accepted.
         */
        public static int promptForArrayItem(String prompt, Object[] items)
        {
                // -1 means no valid choice yet; any accepted index is 0 or more, which ends the
                // loop.
                int retVal = -1;
                while(retVal == -1)
                {
                        System.out.println(prompt);
                        for(int x=0; x<items.length; x++){
                        	// Silo and DTSObject entries are listed by getName(); every other
                        	// entry is listed by toString().
                        	if(items[x] instanceof Silo ){
                                System.out.println("[" + (x+1) + "] " + ((Silo)items[x]).getName());
                        	}
                        	else if (items[x] instanceof DTSObject){
                                System.out.println("[" + (x+1) + "] " + ((DTSObject)items[x]).getName());
                        	}
                			else{
                                System.out.println("[" + (x+1) + "] " + items[x].toString());
                            	}
                        }
                        System.out.print(">>");
                        try {
                                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                                String option = in.readLine();
                                if(option == null){
                                        throw new IllegalStateException("End of input reached before a choice was made");
                                }
                                // The text is not trimmed, so "2 " fails to parse, lands in the
                                // catch-all below, and the menu is shown again; for three items,
                                // typing 3 gives retVal 2.
                                int value = (new Integer(option)).intValue();
                                if(value > 0 && value <= items.length){
                                        retVal = value-1;
                                }
                                else{
                                        System.out.println("Please enter a number between 1 and " + items.length);
                                }
                        }
                        catch (IllegalStateException ex){
                                throw ex;
                        }
                        catch (Exception ex){
                                System.out.println("Please enter a number between 1 and " + items.length);
                        }
                }
                return retVal;
        }

}
