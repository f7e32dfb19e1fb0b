package com.eltelor.dts.samples.performance;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.client.AttributeSetDescriptor;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.SearchServer;
import com.eltelor.dts.samples.TestCase;
import com.eltelor.dts.samples.TestFrame;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

import org.apache.log4j.NDC;

/**
 * RandomSearch.java -- CONCEPTSERVER API EXERCISER
 * ------------------------------------------------
 * Exercises findConcept APIs with random names extracted from SearchNames.txt
 * The [setCount] param sets how many times a fresh set of random names is searched.
 * The concepts found are then looked up again by code and by id.
 */
public class RandomSearch implements TestCase {
    private SearchServer ssvr;
    private ServerConnection svr_conn;
    private int count = 1;
    private String[] random_names = null;
    private Vector concepts = null;
    private int iterations = 0;
    private int conceptNotFound = 0;

    public void setConnection(ServerConnection svr_conn) {
        this.svr_conn = svr_conn;

        // setup test case specific data
        try {
            // each thread should create its own search server instance
            ssvr= SearchServer.createInstance(this.svr_conn);
        } catch (Exception e) {
            // The failure is only logged. ssvr keeps its previous value, which is null on first
            // use.
            Categories.dataClient().error("can't create search server", e);
        }
    }
    //----------------------------------------------------------------------
    //  PARAMETER SETTERS
    //----------------------------------------------------------------------
    public void setIterationCount(int count) {
        // This sets the same field as setCount and the int constructor.
        this.count = count;
    }

    public RandomSearch(int i) {
        this.count = i;
    }

    public void setCount(int i) {
        count = i;
    }

    public RandomSearch() {
        super();
    }
    //----------------------------------------------------------------------
    //  TEST CASE EXECUTION
    //----------------------------------------------------------------------
    public void run()
    {
        boolean flag = true;

        // The millisecond stamp tags this thread's log lines so that concurrent runs can be told
        // apart.
        NDC.push("T- "+System.currentTimeMillis());
        long startTime=0;
        long totalTime=0;

        while(flag) {
            for (int x=0; x<count; x++)
            {
                random_names = (new RandomRetrieve("SearchNames.txt", 2)).getRandomNames();
                // The clock starts after the names are read, so reading the file is not part of
                // the timed work.
                startTime = System.currentTimeMillis();
                // The same Vector is reused and cleared each pass, so the lookups by code and id
                // only see concepts found in this pass.
                if (concepts == null)
                {
                    concepts = new Vector();
                }
                else
                {
                    concepts.removeAllElements();
                }

                Categories.dataClient().info("Performing search for " + random_names.length + " names.");

                for (int i = 0; i < random_names.length; i++)
                {
                        // call findConcept API on all random names
                        try
                        {
                            String name = random_names[i];
                            // A null name is passed to findConcept untrimmed.
                            if (name != null)
                            {
                                name = name.trim();
                            }

                            Categories.dataClient().debug("Calling API ConceptServer.findConcept(" + name + ")");
                            // If setConnection failed to create ssvr, every call here fails into
                            // the catch below. Any failure is handled per name, so the remaining
                            // names are still searched.
                            Concept c = ((ConceptServer) ssvr).findConcept(name);
                            if (c != null)
                            {
                                // add max 50 concepts to the search
                                // that way, let's put load on getById/getByCode
                                if (concepts.size() < 50)
                                {
                                    concepts.addElement(c);
                                }

                                Categories.dataClient().debug("\tFound concept with NAME ("+name+")");
                            }
                            else
                            {
                                // conceptNotFound is shared with the lookups by code and id, so
                                // the reported total mixes misses from all three kinds of lookup.
                                conceptNotFound++;
                                Categories.dataClient().debug("\tCannot find concept with name ("+name+")");
                            }

                            // set # iterations
                            iterations++;
                        }
                        catch (Exception e)
                        {
                            // Failures only set the shared static flag and are logged. Nothing is
                            // rethrown, so the pass continues.
                            TestFrame.hasError=true;
                            Categories.dataClient().error("findConcept failed. Reason for failure ["+e.getMessage()+"]");
                        }
                }
                // now try findConceptByCodes for all the above concepts
                findConceptByCodes();

                // try findConceptByIds for all the above concepts
                findConceptByIds();
                long endTime = System.currentTimeMillis();
                totalTime = totalTime+(endTime-startTime);

            }  // end [FOR LOOP] iterate thru same set of concepts [count] times.

            Categories.dataClient().info("\n--- Performance Numbers --- ");
            // count is the number of passes in one run of the loop, while the call and time totals
            // cover all runs since construction.
            Categories.dataClient().info("# iterations used = ["+count+"]");
            Categories.dataClient().info("Out of possible ["+iterations+"], number of concepts NOT found in the database ["+conceptNotFound+"]");

            Categories.dataClient().info("Total time to make "+iterations+" findConcepts API calls was "+(totalTime/1000.0)+" seconds");
            Categories.dataClient().info("==============================================================");
            // Both totals grow across every pass and every rerun, and iterations also counts the
            // single and batch lookups by code and id. For example, 400 calls in 2000 ms gives
            // 400/2.0 = 200.0. With totalTime 0 the double division gives Infinity, or NaN when
            // iterations is also 0, rather than throwing.
            Categories.dataClient().info("Number of Concepts retreived per second -> ["+(iterations/(totalTime/1000.0))+"]" );
            Categories.dataClient().info("==============================================================");

            // Also get the information on RoleTypes/PropertyTypes/Indices/IndexTypes
            getAllPropertyTypes();
            getAllRoleTypes();
            getAllIndices();
            getAllIndexTypes();

            // A new reader over System.in is made for each prompt and kept in the field in.
            try {
                in = new BufferedReader(new InputStreamReader(System.in));
                System.out.println("Do you want to rerun the test with same DB Connections/threads/iterations? (yes/no) ");
                String response=in.readLine();
                // Only "no" or "n", in any case, or the end of input ends the loop. Any other answer
                // reruns with the same connection and search server.
                if (response == null || response.equalsIgnoreCase("no") || response.equalsIgnoreCase("n")) {
                    flag=false;
                }
            } catch(Exception e) {
                    Categories.dataClient().error("Error invoking InputStreamReader ", e);
            }
        }    // end [While] loop

        // close the connection
        try
        {
            // The connection is closed only after the last rerun, so every pass shares it.
            svr_conn.close();
        }
        catch (Exception e)
        {
            Categories.dataClient().error("could not close socket ", e);
        }

        NDC.remove();
    }

    /** function that calls findConcept API on all the concepts from array
     */
    private void findConcepts()
    {
        try
        {
            // Every supplied name adds to iterations whether or not a concept comes back.
            Concept[] allConcepts = ((ConceptServer) ssvr).findConcept(random_names, AttributeSetDescriptor.ALL_ATTRIBUTES);
            StringBuffer names = new StringBuffer(1000);
            String tmpName=null;
            for (int i=0; i<random_names.length ; i++)
            {
                tmpName=random_names[i];
                names.append(tmpName + ",");
            }

            // set # iterations for findConcept call
            iterations = iterations + random_names.length;

            if (allConcepts != null)
            {
                // ok, just check if # concepts fetched is same as # supplied concepts fetched
                if (allConcepts.length==0)
                {
                    Categories.dataClient().info("No concepts retrieved from ConceptServer.findConcept( {"+names.toString()+"}, AttributeSetDescriptor.ALL_ATTRIBUTES )");
                    Categories.dataClient().info("\t Expected "+random_names.length+" concepts to be fetched");
                }
            }
        }
        catch(Exception e)
        {
            TestFrame.hasError=true;
            Categories.dataClient().error("findConcept failed for whatever ["+e.getMessage()+"]");
        }
    }


    /** function that calls fetchAttributesByCode API on all the identified concepts pointed
     *  by the concepts buffer, one by one and then as an array
     */
    private void findConceptByCodes()
    {
        try
        {
            Concept c = null;

            // The array is sized to this pass's concepts. With none found, the batch call below
            // gets an empty array.
            String[] codesArray = new String[this.concepts.size()];

            for (int x=0; x<this.concepts.size(); x++)
            {
                c = (Concept) this.concepts.elementAt(x);
                codesArray[x] = c.getCode();

                Categories.dataClient().debug("Calling API ConceptServer.fetchAttributesByCode(" + codesArray[x] + ")");
                Concept conceptById = ((ConceptServer) ssvr).fetchAttributesByCode(c.getCode());

                if (conceptById == null)
                {
                    // A miss here is counted again if the batch call below also misses the same
                    // code.
                    conceptNotFound++;
                    Categories.dataClient().debug("\tCannot find concept with CODE ("+codesArray[x]+")");
                }
                else
                {
                    Categories.dataClient().debug("\tFound concept with CODE ("+conceptById+")");

                }

                // set # iterations
                iterations++;

            } // end for-loop of looking up specific concepts by code


            // print names in a comma-separated fashion
            StringBuffer names = new StringBuffer();
            for (int i=0; i<codesArray.length; i++)
            {
                names.append(codesArray[i] + ",");
            }

            Categories.dataClient().debug("Calling API ConceptServer.fetchAttributesByCode( {"+names.toString()+"}, AttributeSetDescriptor.ALL_ATTRIBUTES )");

            // The batch result is read by position, so entry i is taken to belong to
            // codesArray[i].
            Concept[] allConcepts = ((ConceptServer) ssvr).fetchAttributesByCode(codesArray, AttributeSetDescriptor.ALL_ATTRIBUTES);

            // set iterations
            iterations = iterations + codesArray.length;

            if (allConcepts != null)
            {
                // ok, just check if # concepts fetched is same as # supplied concepts fetched
                if (allConcepts.length==0)
                {
                    Categories.dataClient().info("No concepts retrieved from ConceptServer.fetchAttributesByCode( {"+names.toString()+"}, AttributeSetDescriptor.ALL_ATTRIBUTES )");
                    Categories.dataClient().info("\t Expected "+codesArray.length+" concepts to be fetched. ");
                }

            }

            // do the concepts fetched with ALL_ATTRIBUTES contain entries that reflect concepts NOT fetched ?
            for (int i=0; allConcepts != null && i<allConcepts.length; i++)
            {
                // A null slot in the batch result counts as a concept not found.
                if (allConcepts[i]==null)
                {
                    conceptNotFound++;
                    Categories.dataClient().debug("\tCannot find concept with CODE ("+codesArray[i]+")");
                }
                else
                {
                    Categories.dataClient().debug("\tFound concept with CODE ("+codesArray[i]+")");

                }
            }

        }
        catch(Exception e)
        {
            TestFrame.hasError=true;
            // The catch covers any Exception from the single or batch lookups, not only an
            // unsupported call. One failure skips the rest of this method.
            Categories.dataClient().error("findConceptByCodes() API failed. Possible cause of error: The DTS version does not support this API call. ["+e.getMessage()+"]");
        }
    }


    /**
     * function that calls fetchAttributesById API on all the identified concepts pointed
     * by the concepts buffer, one by one and then as an array
     */
    private void findConceptByIds()
    {
        try
        {
            Concept c = null;
            // The ids are built in the same order as the concepts, so the batch result below is
            // matched to ids by index.
            int[] ids = new int[this.concepts.size()];

            for (int x=0; x<this.concepts.size(); x++)
            {
                c = (Concept) this.concepts.elementAt(x);
                ids[x] = c.getId();

                Categories.dataClient().debug("Calling API ConceptServer.fetchAttributesById(" + ids[x] + ")");
                Concept conceptById = ((ConceptServer) ssvr).fetchAttributesById(ids[x]);

                if (conceptById == null)
                {
                    conceptNotFound++;
                    Categories.dataClient().debug("\tCannot find concept with ID ("+ids[x]+")");
                }
                else
                {
                    Categories.dataClient().debug("\tFound concept with ID ("+conceptById+")");
                }

                // set # iterations
                iterations++;

            } // end for-loop of looking up specific concepts by Id



            // convert ids to a string buffer
            StringBuffer buff = new StringBuffer();
            for (int i=0; i<ids.length; i++)
            {
                buff.append(ids[i] + ",");
            }

            Categories.dataClient().debug("Calling API ConceptServer.fetchAttributesById( {"+ buff+"}, AttributeSetDescriptor.ALL_ATTRIBUTES )");
            Concept[] allConcepts = ((ConceptServer) ssvr).fetchAttributesById(ids, AttributeSetDescriptor.ALL_ATTRIBUTES);

            iterations = iterations + ids.length;

            if (allConcepts != null)
            {
                // ok, just check if # concepts fetched is same as # supplied concepts fetched
                if (allConcepts.length==0)
                {
                    Categories.dataClient().info("No concepts retrieved from ConceptServer.fetchAttributesById( {"+buff+"}, AttributeSetDescriptor.ALL_ATTRIBUTES )");
                    Categories.dataClient().info("\t Expected "+ids.length+" concepts to be fetched.");
                }
            }


            // do the concepts fetched with ALL_ATTRIBUTES contain entries that reflect concepts NOT fetched ?
            for (int i=0; allConcepts != null && i<allConcepts.length; i++)
            {
                // A null slot in the batch result counts as a concept not found. An index past the
                // end of ids would throw and end up in the catch.
                if (allConcepts[i]==null)
                {
                    conceptNotFound++;
                    Categories.dataClient().debug("\tCannot find concept with ID ("+ids[i]+")");
                }
                else
                {
                    Categories.dataClient().debug("\tFound concept with ID ("+ids[i]+")");

                }
            }
        }
        catch(Exception e)
        {
            TestFrame.hasError=true;
            // Any exception ends the remaining lookups by id for this pass. Only the flag and the
            // log record it.
            Categories.dataClient().error("findConceptByIds API failed. Possible cause of error: The DTS version does not support this API call. ["+e.getMessage()+"]");
        }
    }


    /**
     * function that calls getAllRoleTypes on Concept Server
     */
    private void getAllRoleTypes()
    {
        try
        {
            // This times one call with wall-clock milliseconds. The returned types are not kept,
            // so only the elapsed time matters.
            long startTime=System.currentTimeMillis();
            Categories.dataClient().debug("Calling API Concept.getAllRoleTypes ");
            ((ConceptServer) ssvr).getAllRoleTypes();
            long endTime=System.currentTimeMillis();

            Categories.dataClient().info("Total time to execute getAllRoleTypes ["+(endTime-startTime)+"] milliseconds ");

        }
        catch(Exception e)
        {
            TestFrame.hasError=true;
            Categories.dataClient().error("getAllRoleTypes API failed. Possible cause of error: The DTS version does not support this API call. ["+e.getMessage()+"]");
        }
    }



    /**
     * function that calls getAllPropertyTypes on Concept Server
     */
    private void getAllPropertyTypes()
    {
        try
        {
            long startTime = System.currentTimeMillis();
            Categories.dataClient().debug("Calling API Concept.getAllPropertyTypes");
            ((ConceptServer) ssvr).getAllPropertyTypes();
            long endTime = System.currentTimeMillis();

            Categories.dataClient().info("Total time to execute getAllPropertyTypes ["+(endTime-startTime)+"] milliseconds ");

        }
        catch(Exception e)
        {
            TestFrame.hasError=true;
            Categories.dataClient().error("getAllPropertyTypes API failed. Possible cause of error: The DTS version does not support this API call. ["+e.getMessage()+"]");
        }
    }

    /**
     * function that calls getAllIndices on Concept Server
     */
    private void getAllIndices()
    {
        try
        {
            long startTime = System.currentTimeMillis();
            Categories.dataClient().debug("Calling API Concept.getAllIndices");
            ((ConceptServer) ssvr).getAllIndices();
            long endTime = System.currentTimeMillis();

            Categories.dataClient().info("Total time to execute getAllIndices ["+(endTime-startTime)+"] milliseconds ");

        }
        catch(Exception e)
        {
            TestFrame.hasError=true;
            Categories.dataClient().error("getAllIndices API failed. Possible cause of error: The DTS version does not support this API call. ["+e.getMessage()+"]");
        }
    }


    /**
     * function that calls getAllIndexTypes on Concept Server
     */
    private void getAllIndexTypes()
    {
        try
        {
            long startTime = System.currentTimeMillis();
            Categories.dataClient().debug("Calling API Concept.getAllIndexTypes");
            ((ConceptServer) ssvr).getAllIndexTypes();
            long endTime = System.currentTimeMillis();

            Categories.dataClient().info("Total time to execute getAllIndexTypes ["+(endTime-startTime)+"] milliseconds ");

        }
        catch(Exception e)
        {
            TestFrame.hasError=true;
            Categories.dataClient().error("getAllIndexTypes API failed. Possible cause of error: The DTS version does not support this API call. ["+e.getMessage()+"]");
        }
    }


   // instance of BufferedReader
    protected BufferedReader in;
}
