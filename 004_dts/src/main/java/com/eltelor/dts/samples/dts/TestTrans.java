/*
 * Runs a threaded smoke test of a terminology server's code lookup and code translation services
 * over one shared connection. A caller passes a connection through setConnection and starts the
 * thread. run pings the connection, builds the search and translate server objects from it, pings
 * again through the search server and then calls runTests. runTests sets translate cache sizes,
 * runs single and batch lookups and translations, and then twice times a fixed list of code
 * lookups with and without the cache. Each lookup and translation method catches its own
 * exceptions, logs them and sets the shared TestFrame.hasError flag instead of throwing, so one
 * failing call does not stop the rest of the sequence.
 */
package com.eltelor.dts.samples.dts;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.client.AttributeSetDescriptor;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.PropertyType;
import com.eltelor.dts.client.SearchServer;
import com.eltelor.dts.client.TranslateServer;
import com.eltelor.dts.samples.TestCase;
import com.eltelor.dts.samples.TestFrame;

public class TestTrans extends Thread implements TestCase
{
    /**
     * Connection supplied through setConnection. It must be set before the thread starts, because
     * both ping and initServers read it.
     */
    ServerConnection srvr_conn;

    /**
     * Search server built from srvr_conn in initServers and null until then. Several methods cast
     * it to ConceptServer or BasicQuery. If the instance lacks either type, the ClassCastException
     * is caught and logged like any other failure.
     */
    SearchServer srvr;

    /**
     * Translate server used for every code lookup and translation. It is also null until
     * initServers succeeds.
     */
    TranslateServer trvr;

    public void setConnection(ServerConnection srvr_conn)
    {
        this.srvr_conn = srvr_conn;
    }

    /**
     * The count has no effect here. runTests always runs its timing loop exactly twice.
     */
    public void setIterationCount(int iterationCount)
    {
    //do nothing
    }

    /**
     * Returns true only when both server objects were created. On failure either field may still
     * be null, and run stops before any test can use them.
     */
    public boolean initServers()
    {
        /*
         * Create Servers....
         * Note that we do not do any specific
         * authenticate or connect at this point.
         */
        try
        {
            srvr = SearchServer.createInstance(srvr_conn);
            trvr = TranslateServer.createInstance(srvr_conn);
            return true;
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in initializing the Server: ", e);
        }

        return false;
    }

    /**
     * Looks up the concepts that carry code cv in code set cs and returns a summary with the count
     * first, then the names. For two hits named A and B the result is "Concepts: 2 A B ". If the
     * lookup throws, the partly built text is returned, which is just "Concepts: " when the call
     * itself failed.
     */
    public String conceptCode(String cs, String cv)
    {
        // cs and cv are dereferenced here, outside the try, so a null argument throws
        // NullPointerException to the caller instead of being logged.
        Categories.dataClient().info("SearchConcept with code value '" + cv.toUpperCase() + "' in " + cs.toUpperCase());

        String buffer = "Concepts: ";

        try
        {
            Concept[] cts_list = trvr.findConceptsWithCode(cs, cv);
            buffer += String.valueOf(cts_list.length) + " ";

            for (int i = 0; i < cts_list.length; i++)
            {
                Categories.dataClient().info("FOUND CONCEPT: " + cts_list[i].getName());
                buffer += cts_list[i].getName() + " ";
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in conceptCode: ", e);
        }	

        return buffer;
    }

    /**
     * Does the same lookup as conceptCode but passes an attribute set descriptor filled with every
     * role type and property type known to the search server. The results are only logged.
     */
    public void conceptCodeWithASD(String cs, String cv)
    {
        try
        {
            AttributeSetDescriptor asd = new AttributeSetDescriptor("test");
            // The descriptor is rebuilt from the server on every call. A failure fetching either
            // type list skips the lookup entirely.
            asd.setRoles(((ConceptServer) srvr).getAllRoleTypes());
            asd.setProperties(((ConceptServer) srvr).getAllPropertyTypes());

            Concept[] cts_list = trvr.findConceptsWithCode(cs, cv, asd);

            for (int i = 0; i < cts_list.length; i++)
            {
                Categories.dataClient().info("FIND_ASD: " + cts_list[i].getName());
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in conceptCodeWithASD: ", e);
        }	
    }

    /**
     * Batch form of conceptCode: the server returns one Concept array per code value, wrapped in
     * an Object array. The returned text records only each group's count, so three codes with one,
     * zero and two hits give "Concepts: 1 0 2 ". The names go only to the log.
     */
    public String conceptCodes(String cs, String [] cvs)
    {
        Categories.dataClient().info("SearchConcept with specific code values  in " + cs.toUpperCase());

        String buffer = "Concepts: ";

        try
        {
            Object[] cts_list_iter = trvr.findConceptsWithCodes(cs, cvs);

            for (int i = 0; i < cts_list_iter.length; i++)
            {
                Categories.dataClient().info("FINDITER: " + i);
                // Each element must be a Concept array. Any other type throws ClassCastException,
                // which ends the loop and is logged, and the counts already appended are still
                // returned.
                Concept[] cts_list = (Concept[])cts_list_iter[i];
                buffer += String.valueOf(cts_list.length) + " ";

                for (int j = 0; j < cts_list.length; j++)
                {
                    Categories.dataClient().info("FIND2: " + cts_list[j].getName());				
                }
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in conceptCodes: ", e);
        }	

        return buffer;
    }

    /**
     * Batch lookup with the full attribute set described for conceptCodeWithASD. Results are
     * logged and nothing is returned.
     */
    public void conceptCodesWithASD(String cs, String [] cvs)
    {
        try
        {
            AttributeSetDescriptor asd = new AttributeSetDescriptor("test");
            asd.setRoles(((ConceptServer) srvr).getAllRoleTypes());
            asd.setProperties(((ConceptServer) srvr).getAllPropertyTypes());
            Object[] cts_list_iter = trvr.findConceptsWithCodes(cs, cvs, asd);

            for (int i = 0; i < cts_list_iter.length; i++)
            {
                Categories.dataClient().info("FINDITER_ASD: " + i);
                Concept[] cts_list = (Concept[])cts_list_iter[i];

                for (int j = 0; j < cts_list.length; j++)
                {
                    Categories.dataClient().info("FIND2_ASD: " + cts_list[j].getName());				
                }
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in conceptCodesWithASD: ", e);
        }	
    }

    /**
     * Translates cv from source set scs into target set tcs. The result is "Value: " followed by
     * each translated value and a space, or just "Value: " when there is no match or the call
     * fails.
     */
    public String transCode(String scs, String tcs, String cv)
    {
        Categories.dataClient().info("Translate code value '" + cv.toUpperCase() + "' from" + scs.toUpperCase() + " to " + tcs.toUpperCase());

        String buffer = "Value: ";

        try
        {
            // The library call takes the code value before the target set, which is not the order
            // of this method's own parameters.
            String[] trn_vals = trvr.translateCode(scs, cv, tcs);

            for (int i = 0; i < trn_vals.length; i++)
            {
                Categories.dataClient().info("TRAN: " + trn_vals[i]);
                buffer += trn_vals[i] + " ";
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in transCode: ", e);
        }

        return buffer;
    }

    /**
     * Batch translation. The buffer gets one "ValueN: " label for each code value, numbered by
     * position. For two codes where only the first translates to X, the result is "Value0: X
     * Value1: ".
     */
    public String transCodes(String scs, String tcs, String [] cvs)
    {
        Categories.dataClient().info("Translate specific code values from " + scs.toUpperCase() + " to " + tcs.toUpperCase());

        String buffer = "";

        try
        {
            Object[] trn_vals_iter = trvr.translateCodes(scs, cvs, tcs);

            int trn_vals_iter_ln = trn_vals_iter.length;

            for (int i = 0; i < trn_vals_iter_ln; i++)
            {
                Categories.dataClient().info("TRANITER: " + i);
                String[] trn_vals = (String[])trn_vals_iter[i];

                buffer += "Value" + String.valueOf(i) + ": ";

                int trn_vals_ln = trn_vals.length;

                // An empty result is only logged as a missing code. It is not treated as an error
                // and does not set hasError.
                if (trn_vals_ln == 0 )
                    Categories.dataClient().info("No such code in " + tcs.toUpperCase());

                for (int j = 0; j < trn_vals_ln; j++)
                {
                    Categories.dataClient().info("TRAN2: " + trn_vals[j]);
                    buffer += trn_vals[j] + " ";
                }
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in transCodes: ", e);
        }

        return buffer;
    }

    /**
     * With ser_only true, only the connection is pinged, which is the only form usable before
     * initServers has created srvr. With false, the search server is also pinged twice, once with
     * each flag value. If any ping throws, the method logs it and returns false.
     */
    public boolean ping(boolean ser_only)
    {
        try
        {
            Categories.dataClient().info("PING: " + srvr_conn.ping());

            if(!ser_only)
                Categories.dataClient().info("PING: " + ((BasicQuery) srvr).ping(false));

            if(!ser_only)
                Categories.dataClient().info("PING: " + ((BasicQuery) srvr).ping(true));

            return true;
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in Ping: ", e);
        }

        return false;
    }

    /**
     * Thread entry point, and the order of steps matters. The first ping needs only the
     * connection, and the servers must exist before the second ping casts srvr. Each failing step
     * returns early, so runTests never runs with null servers.
     */
    public void run()
    {
        if(!ping(true))
            return;

        if(!initServers())
            return;

        if(!ping(false))
            return;

        runTests();
    }

    /**
     * Logs every fetched role value and then every fetched property value of a concept, resolving
     * each name to its type through s. Only attributes fetched along with the concept are listed,
     * for example through a descriptor as in conceptCodeWithASD. Unlike the test methods, this one
     * lets its exceptions reach the caller.
     */
    public void printFetched(Concept c, ConceptServer s)
        throws DTSException, EltelorException
    {
        String [] names = null;
        names = c.getFetchedRoleNames();

        for (int i = 0; i < names.length; i++)
        {
            String vals[] = c.getFetchedAttributeValues(s.getRoleTypeByName(names[i]));

            for (int k = 0; k < vals.length; k++)
            {
                Categories.dataClient().info("RVAL: " + names[i] + " " + vals[k]);
            }
        }

        names = c.getFetchedPropertyNames();

        for (int i = 0; i < names.length; i++)
        {
            String vals[] = c.getFetchedAttributeValues(s.getPropertyTypeByName(names[i]));

            for (int k = 0; k < vals.length; k++)
            {
                Categories.dataClient().info("PVAL: " + names[i] + " " + vals[k]);
            }
        }
    }

    /**
     * Runs the fixed test sequence. Each step handles its own errors, so later steps still run
     * when earlier ones fail.
     */
    public void runTests()
    {
        /*
         * Loop and perform a few tests
         * against the core services of the Server
         */
        int ln  = 0;
        String []cs_cvs = null;

        try
        {
            // Cache sizes are set before any lookup or translation runs. The two-name call takes
            // the same source and target sets that the translations below use.
            trvr.setCache("SNOMED_CODE", 100);
            trvr.setCache("SNOMED_CODE",  "UMLS_CODE", 100);
            trvr.setCache("UMLS_CODE", 100);
            trvr.setCache("CPMC_CODE", 200);
        }
        catch(Exception e)
        {
            // Unlike the test methods, this catch does not set TestFrame.hasError, and the tests
            // go on with whatever settings were applied before the failure.
            Categories.dataClient().error("Error setting up the caches: ", e);
        }

        /*********************************************
         * Get Concepts associated with a code value *
         *********************************************/
        conceptCode("SNOMED_Code", "C-52C01");

        cs_cvs = new String[3];
        cs_cvs[0] = "C-52C01";
        cs_cvs[1] = "C-52050";
        cs_cvs[2] = "C-52271";
        conceptCodes("SNOMED_CODE", cs_cvs);

        /*************************************************************
         * Translate the code value from one code set to another *
         *************************************************************/
        transCode("SNOMED_Code", "UMLS_Code", "C-52000");

        // Overwrite the first two codes; the third entry is kept
        ln = 2;

        for(int i=0; i < ln; i++)
        {
            // After this loop cs_cvs holds C-52800, C-52801 and C-52271, the last one left over
            // from the earlier batch lookup.
            cs_cvs[i] = "C-5280" + i;
        }

        transCodes("SNOMED_Code", "UMLS_Code", cs_cvs);

        // Two passes, each running the cached timing run and then the uncached one over the same
        // codes. The timing strings they return are not used here, because each run also logs its
        // own time.
        for (int i = 0; i < 2; i++)
        {
            Categories.dataClient().info("Hi, test cache+++++++++++++++++++++++++++++++++++");
            testWithCache();

            Categories.dataClient().info("Hi, test no cache+++++++++++++++++++++++++++++++++++");
            testWithOutCache();

            try
            {
                Categories.dataClient().info("I am sleeping for 10 seconds...........");
                // An interrupt during this pause is swallowed, and the loop goes on to its next
                // pass.
                Thread.sleep(10);
            }
            catch (InterruptedException ee)
            {
            }
        }
        Thread.yield();
    }

    /**
     * Counterpart of conceptCode that passes false as the extra argument. It only logs the names
     * and returns nothing.
     */
    public void conceptCodeNoCache(String cs, String cv)
    {
        Categories.dataClient().info("SearchConcept with code value '" + cv.toUpperCase() + "' in " + cs.toUpperCase());


        try
        {
            Concept[] cts_list = trvr.findConceptsWithCode(cs, cv, false);

            for (int i = 0; i < cts_list.length; i++)
            {
                Categories.dataClient().info("FOUND CONCEPT: " + cts_list[i].getName());
            }

        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in conceptCodeNoCache: ", e);
        }	
    }

    /**
     * Counterpart of conceptCodeWithASD that passes a trailing false to the lookup. It builds the
     * same descriptor on every call.
     */
    public void conceptCodeWithASDNoCache(String cs, String cv)
    {

        try
        {
            AttributeSetDescriptor asd = new AttributeSetDescriptor("test");
            asd.setRoles(((ConceptServer) srvr).getAllRoleTypes());
            asd.setProperties(((ConceptServer) srvr).getAllPropertyTypes());

            Concept[] cts_list = trvr.findConceptsWithCode(cs, cv, asd, false);
            for (int i = 0; i < cts_list.length; i++)
            {
                Categories.dataClient().info("FIND_ASD: " + cts_list[i].getName());
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in conceptCodeWithASDNoCache: ", e);
        }	
    }

    /**
     * Counterpart of conceptCodes that passes false as the extra argument. It logs each group and
     * its names but builds no summary text.
     */
    public void conceptCodesNoCache(String cs, String [] cvs)
    {
        try
        {
            Object[] cts_list_iter = trvr.findConceptsWithCodes(cs, cvs, false);

            for (int i = 0; i < cts_list_iter.length; i++)
            {
                Categories.dataClient().info("FINDITER: " + i);
                Concept[] cts_list = (Concept[])cts_list_iter[i];
                for (int j = 0; j < cts_list.length; j++)
                {
                    Categories.dataClient().info("FIND2: " + cts_list[j].getName());				
                }
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in conceptCodesNoCache: ", e);
        }	
    }

    /**
     * Counterpart of conceptCodesWithASD with a trailing false. Its error log label differs
     * slightly from the method name.
     */
    public void conceptCodesWithASDNoCache(String cs, String [] cvs)
    {
        try
        {
            AttributeSetDescriptor asd = new AttributeSetDescriptor("test");
            asd.setRoles(((ConceptServer) srvr).getAllRoleTypes());
            asd.setProperties(((ConceptServer) srvr).getAllPropertyTypes());
            Object[] cts_list_iter = trvr.findConceptsWithCodes(cs, cvs, asd, false);

            for (int i = 0; i < cts_list_iter.length; i++)
            {
                Categories.dataClient().info("FINDITER_ASD: " + i);
                Concept[] cts_list = (Concept[])cts_list_iter[i];
                for (int j = 0; j < cts_list.length; j++)
                {
                    Categories.dataClient().info("FIND2_ASD: " + cts_list[j].getName());				
                }
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in conceptCodesASDNoCache: ", e);
        }	
    }

    /**
     * Counterpart of transCode with a trailing false. The code value again comes before the target
     * set, and the values are only logged.
     */
    public void transCodeNoCache(String scs, String tcs, String cv)
    {
        try
        {
            String[] trn_vals = trvr.translateCode(scs, cv, tcs, false);

            for (int i = 0; i < trn_vals.length; i++)
            {
                Categories.dataClient().info("TRAN: " + trn_vals[i]);
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in transCodeNoCache: ", e);
        }
    }

    /**
     * Counterpart of transCodes with a trailing false. An empty group logs only its index, with no
     * missing-code message.
     */
    public void transCodesNoCache(String scs, String tcs, String [] cvs)
    {
        try
        {
            Object[] trn_vals_iter = trvr.translateCodes(scs, cvs, tcs, false);

            for (int i = 0; i < trn_vals_iter.length; i++)
            {
                Categories.dataClient().info("TRANITER: " + i);

                String[] trn_vals = (String[])trn_vals_iter[i];
                for (int j = 0; j < trn_vals.length; j++)
                {
                    Categories.dataClient().info("TRAN2: " + trn_vals[j]);				
                }
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in transCodesNoCache: ", e);
        }
    }

    /**
     * Chains two services. It finds concepts whose property named by cs matches searchValue, then,
     * for each fetched value of that property, looks up concepts by that value as a code in the
     * same set, using the false form.
     */
    public void mytestNoCache()
    {
        String cs = "SNOMED_CODE"; 
        String searchValue = "Abdominal-abscess_D5-70200";

        Categories.dataClient().info("searchConceptPropertyValue: " + cs + " " + searchValue + " " + true);
        try
        {
            // The same string serves as the property type name here and as the code set name in
            // the lookup below.
            PropertyType pt = ((ConceptServer) srvr).getPropertyTypeByName(cs);
            Concept[] cts_list = srvr.findConceptsWithPropertyMatching(pt, searchValue, null);

            for (int i = 0; i < cts_list.length; i++)
            {
                // The values come from the concept's fetched properties, read by name rather than
                // by type. A concept with no fetched values for cs adds nothing.
                String cvs [] = cts_list[i].getFetchedPropertyValues(cs);
                for (int j = 0; j < cvs.length; j++)
                {
                    Concept[] cs_list = trvr.findConceptsWithCode(cs, cvs[j], false);	
                    for (int k = 0; k < cs_list.length; k++)		
                        Categories.dataClient().info("FIND: " + cs_list[k].getName());
                }
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in mytestNoCache: ", e);
        }
    }

    /**
     * Same chain as mytestNoCache, but the final lookups use the two-argument form of
     * findConceptsWithCode.
     */
    public void mytestWithCache()
    {
        String cs = "SNOMED_CODE"; 
        String searchValue = "Abdominal-abscess_D5-70200";

        Categories.dataClient().info("searchConceptPropertyValue: " + cs + " " + searchValue + " " + true);
        try
        {
            PropertyType pt = ((ConceptServer) srvr).getPropertyTypeByName(cs);
            Concept[] cts_list = srvr.findConceptsWithPropertyMatching(pt, searchValue, null);

            for (int i = 0; i < cts_list.length; i++)
            {
                String cvs [] = cts_list[i].getFetchedPropertyValues(cs);
                for (int j = 0; j < cvs.length; j++)
                {
                    Concept[] cs_list = trvr.findConceptsWithCode(cs, cvs[j]);	
                    for (int k = 0; k < cs_list.length; k++)		
                        Categories.dataClient().info("FIND: " + cs_list[k].getName());
                }
            }
        }
        catch (Exception e)
        {
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in mytestWithCache: ", e);
        }
    }

    /**
     * Times 42 lookups through conceptCode and returns the elapsed seconds as "Time: " plus the
     * number. Failed lookups count toward the time, because each one catches its own error.
     */
    public String testWithCache()
    {

        String labelTime = "";
        long startTime = System.currentTimeMillis();

        /*********************************************
         * Get Concepts associated with a code value *
         *********************************************/
        conceptCode("SNOMED_Code", "C-52C01");
        conceptCode("SNOMED_Code", "C-52050");
        conceptCode("SNOMED_Code", "C-52271");
        conceptCode("SNOMED_Code", "C-52A30");
        conceptCode("SNOMED_Code", "C-52A10");
        conceptCode("SNOMED_Code", "C-52801");
        conceptCode("SNOMED_Code", "C-52280");
        conceptCode("SNOMED_Code", "C-522B2");
        conceptCode("SNOMED_Code", "C-522C1");
        conceptCode("SNOMED_Code", "C-52270");
        conceptCode("SNOMED_Code", "C-52550");
        conceptCode("SNOMED_Code", "C-52222");
        conceptCode("SNOMED_Code", "C-52260");
        conceptCode("SNOMED_Code", "C-52B93");
        conceptCode("SNOMED_Code", "C-52500");
        conceptCode("SNOMED_Code", "C-52551");
        conceptCode("SNOMED_Code", "C-52553");
        conceptCode("SNOMED_Code", "C-52560");
        conceptCode("SNOMED_Code", "C-52341");
        conceptCode("SNOMED_Code", "C-52C00");
        conceptCode("SNOMED_Code", "C-52520");
        conceptCode("SNOMED_Code", "C-52000");
        conceptCode("SNOMED_Code", "C-52342");
        conceptCode("SNOMED_Code", "C-52A40");
        conceptCode("SNOMED_Code", "C-522B0");
        conceptCode("SNOMED_Code", "C-52590");
        conceptCode("SNOMED_Code", "C-52581");
        conceptCode("SNOMED_Code", "C-52218");
        conceptCode("SNOMED_Code", "C-52552");
        conceptCode("SNOMED_Code", "C-522B1");
        conceptCode("SNOMED_Code", "C-52240");
        conceptCode("SNOMED_Code", "C-52541");
        conceptCode("SNOMED_Code", "C-52B00");
        conceptCode("SNOMED_Code", "C-52573");
        conceptCode("SNOMED_Code", "C-52215");
        conceptCode("SNOMED_Code", "C-52060");
        conceptCode("SNOMED_Code", "C-52B41");
        conceptCode("SNOMED_Code", "C-52331");
        conceptCode("SNOMED_Code", "C-52251");
        conceptCode("SNOMED_Code", "C-52B30");
        conceptCode("SNOMED_Code", "C-52220");
        conceptCode("SNOMED_Code", "C-52223");       

        /******************************
         * Handle the return timings *
         ******************************/
        long endTime = System.currentTimeMillis();
        long milliDiff = endTime - startTime;
        // Dividing by 1000.0 keeps the fraction, so 2345 ms becomes 2.345 and the label reads
        // "Time: 2.345". The value is wall-clock time and includes logging.
        double secondsDiff = milliDiff / 1000.0;
        /*
         * Create a label showing the
         * time taken.
         */
        Categories.dataClient().info("time: " + secondsDiff);
        labelTime = "Time: " + String.valueOf(secondsDiff);


        return labelTime;
    }

    /**
     * Runs the same 42 codes in the same order as testWithCache, but through conceptCodeNoCache.
     * The only difference in the calls is the false argument, which keeps the two timings
     * comparable.
     */
    public String testWithOutCache()
    {

        String labelTime = "";
        long startTime = System.currentTimeMillis();

        /*********************************************
         * Get Concepts associated with a code value *
         *********************************************/
        conceptCodeNoCache("SNOMED_Code", "C-52C01");
        conceptCodeNoCache("SNOMED_Code", "C-52050");
        conceptCodeNoCache("SNOMED_Code", "C-52271");
        conceptCodeNoCache("SNOMED_Code", "C-52A30");
        conceptCodeNoCache("SNOMED_Code", "C-52A10");
        conceptCodeNoCache("SNOMED_Code", "C-52801");
        conceptCodeNoCache("SNOMED_Code", "C-52280");
        conceptCodeNoCache("SNOMED_Code", "C-522B2");
        conceptCodeNoCache("SNOMED_Code", "C-522C1");
        conceptCodeNoCache("SNOMED_Code", "C-52270");
        conceptCodeNoCache("SNOMED_Code", "C-52550");
        conceptCodeNoCache("SNOMED_Code", "C-52222");
        conceptCodeNoCache("SNOMED_Code", "C-52260");
        conceptCodeNoCache("SNOMED_Code", "C-52B93");
        conceptCodeNoCache("SNOMED_Code", "C-52500");
        conceptCodeNoCache("SNOMED_Code", "C-52551");
        conceptCodeNoCache("SNOMED_Code", "C-52553");
        conceptCodeNoCache("SNOMED_Code", "C-52560");
        conceptCodeNoCache("SNOMED_Code", "C-52341");
        conceptCodeNoCache("SNOMED_Code", "C-52C00");
        conceptCodeNoCache("SNOMED_Code", "C-52520");
        conceptCodeNoCache("SNOMED_Code", "C-52000");
        conceptCodeNoCache("SNOMED_Code", "C-52342");
        conceptCodeNoCache("SNOMED_Code", "C-52A40");
        conceptCodeNoCache("SNOMED_Code", "C-522B0");
        conceptCodeNoCache("SNOMED_Code", "C-52590");
        conceptCodeNoCache("SNOMED_Code", "C-52581");
        conceptCodeNoCache("SNOMED_Code", "C-52218");
        conceptCodeNoCache("SNOMED_Code", "C-52552");
        conceptCodeNoCache("SNOMED_Code", "C-522B1");
        conceptCodeNoCache("SNOMED_Code", "C-52240");
        conceptCodeNoCache("SNOMED_Code", "C-52541");
        conceptCodeNoCache("SNOMED_Code", "C-52B00");
        conceptCodeNoCache("SNOMED_Code", "C-52573");
        conceptCodeNoCache("SNOMED_Code", "C-52215");
        conceptCodeNoCache("SNOMED_Code", "C-52060");
        conceptCodeNoCache("SNOMED_Code", "C-52B41");
        conceptCodeNoCache("SNOMED_Code", "C-52331");
        conceptCodeNoCache("SNOMED_Code", "C-52251");
        conceptCodeNoCache("SNOMED_Code", "C-52B30");
        conceptCodeNoCache("SNOMED_Code", "C-52220");
        conceptCodeNoCache("SNOMED_Code", "C-52223");       

        /******************************
         * Handle the return timings *
         ******************************/
        long endTime = System.currentTimeMillis();
        long milliDiff = endTime - startTime;
        // Same conversion as in testWithCache: 1500 ms yields 1.5 seconds.
        double secondsDiff = milliDiff / 1000.0;
        /*
         * Create a label showing the
         * time taken.
         */
        Categories.dataClient().info("time: " + secondsDiff);
        labelTime = "Time: " + String.valueOf(secondsDiff);	

        return labelTime;
    }
}
