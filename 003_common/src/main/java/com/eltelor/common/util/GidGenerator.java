package com.eltelor.common.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.dgc.VMID;

/**
 * Generate GIDs (Global IDs) to be used as unique IDs across namespaces.
 * A GID combines a namespace id (different application or data sets)
 * with an object id (say a persons SSN, or a concepts code, or associations AssnID, 
 * etc. within a namespace).
 */
public class GidGenerator {

    // flag for a namespace local to an install; set by the callers that pass it in
    public static boolean localNamespaceFlag = false;
    
    public static String PROMPT = ">> ";
    
    /**
     * The menu accepts any number from GID_OPTION to EXIT_OPTION, so these four must stay
     * consecutive, with GID_OPTION lowest and EXIT_OPTION highest.
     */
    public static int GID_OPTION = 1;
    public static int LIMIT_OPTION = 2;
    public static int GET_NAMESPACE_ID_OPTION = 3;
    public static int EXIT_OPTION = 4;

    /**
     * Precondition: the Namespace ID (-1 is a different Namespace ID from -5),
     * and the ObjectID need to be unique and singleton - this algorithm will
     * not enforce this
     * 
     * @param namespaceId
     * @param objectId
     * @param _localNamespaceFlag - used to identify a GID that's assigned to a namespace local to an install
     */
    public static long getGID(int namespaceId, int objectId, boolean _localNamespaceFlag) {
        // This is a static field, so each call overwrites the flag seen by every caller and
        // thread.
        localNamespaceFlag = _localNamespaceFlag;
    	return getGID(namespaceId, objectId);
    }
    
    /**
     * Precondition: the Namespace ID (-1 is a different Namespace ID from -5),
     * and the ObjectID need to be unique and singleton - this algorithm will 
     * not enforce this
     * 
     * @param namespaceId
     * @param objectId
     */
    public static long getGID(int namespaceId, int objectId) {
        // The result holds namespaceId shifted left 31 bits, with objectId in the low 31 bits.
        // Example: namespace 15 and object 2345 give 15 * 2147483648 + 2345 = 32212257065.
        long NAMESPACE_ID = 0;
        // objectId is added, not masked, so only 0 through Integer.MAX_VALUE stay within the low
        // 31 bits.
        long OBJECT_ID = objectId;

        if (!hasMask) {
            // build the mask once: a single 1 bit shifted left 62 times
            mask = 1;
            for (int i = 1; i < 63; i++) {
            	mask <<= 1;
            }
        	
        	hasMask = true;
        }
        
        // namespaceId is sign-extended to long before the OR.
        NAMESPACE_ID = mask | namespaceId;
        // shift binary left by 31 bits to make room for the objectId
        for (int i = 1; i < 32; i++) {
        	NAMESPACE_ID <<= 1;
        }
        // add the objectID into the low bits
        return (NAMESPACE_ID + OBJECT_ID);
    }

    // whether the mask has been built yet
    private static boolean hasMask = false;
    
    // mask combined with the namespace ID in getGID
    private static long mask = 0;
    
    // get NamespaceId from GID
    public static int getNamespaceIdFromGid(long gid) {
    	// The arithmetic shift by 31 recovers the namespace for a non-negative objectId:
    	// 32212257065 >> 31 = 15.
    	long temp = gid;
    	
        // drop the 31 low bits holding the object id
        for (int i = 1; i < 32; i++) {
        	temp >>= 1;
        }
    	
        return((int) temp);
    }
    
    /**
     * Return the min and max gids for the namespace. The local flag is stored
     * in localNamespaceFlag before the GIDs are computed.
     */
    public static long[] getNamespaceMaxAndMinGID(int namespaceId, boolean _localNamespaceFlag) {        
        // Returns {min, max}. min uses object id 0 and max uses Integer.MAX_VALUE. For namespace
        // 15 that is 32212254720 to 34359738367, one below the minimum for namespace 16.
        long[] results = new long[2];
        int min_id = 0;
        int max_id = Integer.MAX_VALUE;
                
        localNamespaceFlag = _localNamespaceFlag;
        
        long local_min_id = getGID(namespaceId, min_id);
        long local_max_id = getGID(namespaceId, max_id);

        results[0] = local_min_id;		// min
        results[1] = local_max_id;		// max
        
        return results;
    }

    public static int getUniqueId() {
         // Returns the int hash of a fresh VMID, not the VMID itself; as with any hashCode, two
         // VMIDs may share a value.
         VMID vmid = new VMID();
         int myId = vmid.hashCode();
         return myId;
    }

    
    /**
     * Accepts no arguments (interactive menu), "-gid ns obj local" (4 args) or "-limits ns local"
     * (3 args); any other shape prints usage.
     */
    public static void main(String[] args) {
        try {
        	if (args.length == 0) {
                getArgumentsAndRun();
        	} else if (args.length == 4) {
        		// get GID
        		if (args[0].equalsIgnoreCase("-gid")) {
        			// A non-numeric argument throws NumberFormatException, which the catch below
        			// prints.
        			int namespaceId = new Integer(args[1]).intValue();
                    int objectId = new Integer(args[2]).intValue();
        			// This is true only for "true" in any letter case; every other string gives
        			// false.
        			boolean localNamespace = new Boolean(args[3]).booleanValue();
        			long gid = getGID(namespaceId, objectId, localNamespace);
                    System.out.println();
                    System.out.println("NamespaceID="+namespaceId+", ObjectID="+objectId+", localNamespace= "+localNamespace);
                    System.out.println("\tGID = "+gid);
        		} else {
        			usage();
        		}
        	} else if (args.length == 3) {
        		// get limits for the namespace
        		if (args[0].equalsIgnoreCase("-limits")) {
        			int namespaceId = new Integer(args[1]).intValue();
        			boolean localNamespace = new Boolean(args[2]).booleanValue();
        			long[] results = getNamespaceMaxAndMinGID(namespaceId, localNamespace);
                    System.out.println();
                    System.out.println("NamespaceId="+namespaceId+", LocalNamespace="+localNamespace);
                    System.out.println("\tMinimum GID value = "+results[0]);
                    System.out.println("\tMaximum GID value = "+results[1]);
        		} else {
        			usage();
        		}        		
        	} else {
        		// print usage
                usage();
        	}
        } catch(Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            // Runs on every path, including after the caught exception, so the console waits for
            // Enter. System.exit in the interactive exit option skips it.
            IO.promptForTerminate();
        }
    }
    
    static void usage() {
        System.out.println("GidGenerator usage: GidGenerator [-gid/limits] [namespace_id] [object_id] [local_namespace] ");
        System.out.println("                    Where namespace_id & object_id <= [2^31 - 1] and local_namespace = true/false");
        System.out.println("\tFor example, to get:");
        System.out.println("\tgid -> GidGenerator -gid 15 2345 true");
        System.out.println("\tlimits -> GidGenerator -limits 15 true");
    }

    /**
     *   Gets command line arguments via keyboard & prompt options
     */
    private static void getArgumentsAndRun() throws Exception {
         // Each "y" answer recurses, so every retry adds a stack frame and a new reader over
         // System.in.
         System.out.println("");
         System.out.println("Do you want to - ");
         System.out.println("[" + GID_OPTION +"] Generate GID, ");
         System.out.println("[" + LIMIT_OPTION +"] Get Minimum/Maximum limits for GIDs in namespace, ");
         System.out.println("[" + GET_NAMESPACE_ID_OPTION +"] Get Namespace ID from a GID, ");
         System.out.println("[" + EXIT_OPTION +"] Exit");
         System.out.print(PROMPT);
         BufferedReader bi2 = new BufferedReader(new InputStreamReader(System.in));
         String strInput = bi2.readLine();
         int intInput = 0;
         
         String namespaceOption = "";
         String objectOption = "";
         
         try {
            // At end of input readLine returns null; the parse or the toLowerCase call then fails
            // into the catch below.
            intInput = new Integer(strInput).intValue();
            if ((intInput >= GID_OPTION) && (intInput <= EXIT_OPTION)) {
               System.out.println("");
               if (intInput == EXIT_OPTION) {
                       if (bi2 != null) {
                               bi2.close();
                       }

                       System.out.println("Exiting.");
                       System.exit(0);
               } else if (intInput == GID_OPTION) {
                       // get gid
                       System.out.println("Enter Namespace ID ");
                       System.out.print(PROMPT);
                       namespaceOption = bi2.readLine();
                       System.out.println("Enter Object ID ");
                       System.out.print(PROMPT);
                       objectOption = bi2.readLine();
                       // Interactive mode always passes false for the local namespace flag.
                       long gid = getGID(new Integer(namespaceOption).intValue(), new Integer(objectOption).intValue(), false);
                       System.out.println("\tGID = "+gid);
               } else if (intInput == LIMIT_OPTION) {
                       // get limits
                       System.out.println("Enter Namespace ID ");
                       System.out.print(PROMPT);
                       namespaceOption = bi2.readLine();
                       long[] results = getNamespaceMaxAndMinGID(new Integer(namespaceOption).intValue(), false);
                       System.out.println("\tMinimum GID value = "+results[0]);
                       System.out.println("\tMaximum GID value = "+results[1]);
               } else if (intInput == GET_NAMESPACE_ID_OPTION) {
                       // get namespace id
                       System.out.println("Enter GID (numeric) ");
                       System.out.print(PROMPT);
                       String gid = bi2.readLine();
                       int namespaceId = getNamespaceIdFromGid(Long.parseLong(gid));
                       System.out.println("\tThe Namespace ID for GID (" + gid + ") = "+namespaceId);
               } 

               System.out.println("\nDo you want to try again? (y/n)");
               System.out.print(PROMPT);
               String str = bi2.readLine();
               if (str.toLowerCase().startsWith("y")) {
                       getArgumentsAndRun();
               }
            } else {
               // An out-of-range choice, like any exception, ends the session without asking to
               // retry.
               System.out.println("Enter a valid number ("+GID_OPTION+"-"+EXIT_OPTION+")");
            }
         }
         catch (Exception e) {
            if (e.getMessage() != null && !e.getMessage().trim().equals("")) {
               System.out.println("Exception : "+e.getMessage());
            }
            System.out.println("Enter a valid number ("+GID_OPTION+"-"+EXIT_OPTION+")");
         }
    }    
    
    /*
     * testing
     */
    private static void test() {    	
    	// Prints GIDs for every namespace/object pair with the static flag false and then true,
    	// then the min/max range per namespace. Short.MAX_VALUE and Integer.MAX_VALUE exercise the
    	// largest inputs.
    	int[] namespaceIds = new int[] {
    		1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 100, 500, 1000, Short.MAX_VALUE
    		};

    	int[] objectIds = new int[] {
    			1, 2, 3, 4, 5, 10, 100, 1000, Integer.MAX_VALUE
    			};
    	
    	for (int namespaceidIdx = 0; namespaceidIdx < namespaceIds.length; namespaceidIdx++) {
    		System.out.println("Generating GIDs for namespace "+namespaceIds[namespaceidIdx]);
    		for (int objIdx = 0; objIdx < objectIds.length; objIdx++) {
    			// non-local namespace
    			localNamespaceFlag = false;
    			System.out.println("	"+getGID(namespaceIds[namespaceidIdx], objectIds[objIdx]));
    			// local namespace
    			localNamespaceFlag = true;
    			System.out.println("	"+getGID(namespaceIds[namespaceidIdx], objectIds[objIdx]));
    		}
    		System.out.println("--------------------------------------");
    	}
    	
    	System.out.println("---- MAX-MIN GID values per namespace ----- ");
    	for (int namespaceidIdx = 0; namespaceidIdx < namespaceIds.length; namespaceidIdx++) {
    		boolean localF = false;
    		System.out.println("Namespace id = "+namespaceIds[namespaceidIdx]+", local= "+localF);
			long[] results = getNamespaceMaxAndMinGID(namespaceIds[namespaceidIdx], localF);
			System.out.println("	"+"Min="+results[0]+", Max="+results[1]);
			
			boolean localT = true;
    		System.out.println("Namespace id = "+namespaceIds[namespaceidIdx]+", local= "+localT);
			results = getNamespaceMaxAndMinGID(namespaceIds[namespaceidIdx], localT);
			System.out.println("	"+"Min="+results[0]+", Max="+results[1]);
    		System.out.println("--------------------------------------");
    	}
    }
}
