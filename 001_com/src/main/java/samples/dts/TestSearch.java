/*
 * Runs a scripted check of a terminology search client on its own thread, logging every result
 * through log4j. run pings the connection, builds the search server from it, pings again through
 * that server, and only then calls runTests. setConnection must be called before the thread
 * starts, because every step reads srvr_conn, and srvr stays null until initServers succeeds. Each
 * test method catches and logs its own exceptions, so one failing search does not stop the later
 * ones in runTests.
 */
package samples.dts;

import com.eltelor.common.client.EltelorException;
import com.eltelor.common.client.BasicQuery;
import com.eltelor.common.client.ServerConnection;
import com.eltelor.dts.client.AttributeSetDescriptor;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.PropertyType;
import com.eltelor.dts.client.RoleType;
import com.eltelor.dts.client.SearchServer;

import org.apache.log4j.Category;

import samples.TestCase;

public class TestSearch extends Thread implements TestCase
{    
    /**
     * Shared by all instances; every message and error in this class goes through this one
     * category.
     */
    private static Category cat = Category.getInstance(TestSearch.class.getName());

    /**
     * Set only by setConnection; if it is still null when run starts, the first ping throws a
     * NullPointerException, which is caught and logged, and run stops before any test.
     */
    ServerConnection srvr_conn;
    /**
     * Null until initServers succeeds; it is cast to BasicQuery in ping and to ConceptServer in
     * the fetch methods, so those casts fail with ClassCastException if the created server lacks
     * those types.
     */
    SearchServer srvr;


    public TestSearch()
    {
    }

    public void setConnection(ServerConnection cur_conn)
    {
        srvr_conn = cur_conn;
    }


    /**
     * The order matters: the first ping passes true so that it touches only the connection,
     * because srvr does not exist yet, and the second ping, after initServers, also exercises the
     * server itself.
     */
    public void run()
    {
        //try a general ping before doing anything else
        if(!ping(true))   return;

        if(!initServers()) return;

        //do another ping to make sure we can communicate with server
        if(!ping(false))   return;

        runTests();
    }


    public boolean ping(boolean do_conn_ping)
    {
        try {

        cat.info("PING: "+srvr_conn.ping());
        // The flag is inverted relative to its name: true skips the server pings and false adds
        // them, calling the server's ping with false and then with true.
        if(do_conn_ping==false) {
            cat.info("PING: "+((BasicQuery)srvr).ping(false));
            cat.info("PING: "+((BasicQuery)srvr).ping(true));    
        }


        } catch(Exception e) {
            cat.error("Error in Ping: ",e);
            return false;
        }

        return true;
    }


    public boolean initServers()
    {
        try {
        
        // Any exception here is logged and turned into false, which makes run return before the
        // second ping and the tests.
        srvr = SearchServer.createInstance(srvr_conn);

        } catch (Exception e) {
            cat.error("couldn't create search server", e);
            return false;
        }

        return true;
    }



    /**
     * What to test in this class
     */
    public void runTests()
    {

        getRole();

        getProperty();

        // In Java source this literal is PROCEDURE* followed by two backslash characters, and it
        // is passed to the search unchanged.
        searchConceptName("PROCEDURE*\\\\");

        searchConceptProperty("SNOMED_Code", "P1-21*", true);

        conceptFetchAttributes("CHEMICAL*");


    }

    /**
     * tests how to search for a concept based on name matching
     * @param name a regular expression that may contain * or %
     */
    public void searchConceptName(String name)
    {
        // Upper-casing affects only the log line; the search below receives the name exactly as
        // given.
        cat.info("SearchConcept with name matching: "+name.toUpperCase());
        try {
            //this is the main interface for performing the search
            Concept[] con = srvr.findConceptsWithNameMatching(name);
            for(int i = 0; i<con.length; i++) {
                cat.info("FOUND CONCEPT: "+con[i].getName());
            }

        } catch (Exception e) {
            cat.error("Search Concept has problems", e);
            return; //return from testing
        }

    }


    /**
     * test how to search concept based on property matching 
     * @param prop_name the name of the property
     * @param value is regular expression that may contain * and % wild cards
     * @param matching whether to search based on matching (or containing)
     */
    public void searchConceptProperty(String prop_name, String value, boolean matching)
    {
        String str = "SearchConcept with "+prop_name.toUpperCase()+" property ";
        if(matching) str+=" matching "+value.toUpperCase();
        else str+="containing "+value.toUpperCase();

        cat.info(str);
        try {

            // The name is resolved to a PropertyType first because the search methods take the
            // type object, not its name.
            PropertyType prop = srvr.getPropertyTypeByName(prop_name);

            Concept[] con = null;
            // The flag picks the matching search or the containing search; both fill the same
            // array that the loop below logs.
            if(matching) {
                con = srvr.findConceptsWithPropertyMatching(prop, value);
            } else {
                con = srvr.findConceptsWithPropertyContaining(prop, value);
            }

            for(int j=0; j<con.length; j++) {
                cat.info("SEARCH PROPERTY: "+con[j].getName());
            }

        } catch (Exception e) {
            cat.error("Error in searchConceptProperty: ", e);
            return; //return from testing
        }

    }


    /**
     * check how to perform a search on the server using additional filters (Attribute Set Descriptor)
     * in order to retrieve the property values with the search.
     * @param prop_name name of the property type we are looking for
     * @param value regular expression
     * @param matching search based on matching (or containing)
     */
    public void searchConceptPropertyValue(String prop_name, String value, boolean matching)
    {
        String str = "SearchConceptPropertyValue with "+prop_name.toUpperCase()+" property ";
        cat.info(str);
        if(matching) cat.info(" matching "+value.toUpperCase());
        else cat.info("containing "+value.toUpperCase());

        try {
            PropertyType prop = srvr.getPropertyTypeByName(prop_name);
            // The descriptor holds only the searched property, so each concept found carries that
            // property's values, which the loop below reads back with getFetchedPropertyValues
            // under the same prop_name.
            AttributeSetDescriptor asd = new AttributeSetDescriptor("test");
            asd.addProperty(prop);

            Concept[] con = null;
            if(matching) {
                con = srvr.findConceptsWithPropertyMatching(prop, value, asd);
            } else {
                con = srvr.findConceptsWithPropertyContaining(prop, value, asd);
            }


            for(int i =0; i<con.length; i++) {
                cat.info("FOUND CONCEPT: "+con[i].getName());
                String[] vals = con[i].getFetchedPropertyValues(prop_name);
                for(int j=0; j<vals.length; j++) {
                    cat.info("       RELATED PROPERTY VALUE: "+vals[j]);
                }
            }

        } catch (Exception e) {
            cat.error("Error in SearchConceptPropertyValue: ", e);
            return; //return from testing
        }

    }


    /**
     * how to search on role based on value regular expression
     */
    public void searchConceptRole(String role_name, String value)
    {
        try{
            cat.info("SearchConcept with "+role_name.toUpperCase()+" role matching "+value.toUpperCase());
            // The role name is resolved to a RoleType first, and the value pattern is then matched
            // against that role.
            RoleType role = srvr.getRoleTypeByName(role_name);
            Concept[] con = srvr.findConceptsWithRoleMatching(role, value);

        for(int i=0; i<con.length; i++) {
            cat.info("FOUND CONCEPTS: "+con[i].getName());
        }

        } catch (Exception e) {
            cat.error("Error in searchConceptRole: ", e);
            return; //return from testing
        }
    }


    public void getRoles()
    {
        cat.info("GetALLRoles: ");
        try {

            RoleType[] roles = srvr.getAllRoleTypes();
            for(int i=0; i<roles.length; i++) {
                cat.info("ROLE: "+roles[i].getName());
            }

        } catch(Exception e) {
            cat.error("Get Roles has problems", e);
        }

    }


    public void getProperties()
    {
        cat.info("GetALLProperties: ");
        try {

            PropertyType[] props = srvr.getAllPropertyTypes();
            for(int i = 0; i<props.length; i++) {
                cat.info("PROPERTY: "+props[i].getName());
            }

        } catch(Exception e) {
            cat.error("Error in getProperties: ", e);
        }
    }


    public void getRole()
    {
        try {
            // Round trip check: each role listed by getAllRoleTypes is looked up again by name and
            // then by id, giving two log lines per role whose names should agree.
            RoleType[] roles = srvr.getAllRoleTypes();
            for(int i=0; i<roles.length; i++) {
                RoleType rl = srvr.getRoleTypeByName(roles[i].getName());
                cat.info("ROLE BY NAME: "+rl.getName());
                rl = srvr.getRoleTypeById(roles[i].getId());
                cat.info("ROLE BY ID: "+rl.getName());
            }

        } catch (Exception e) {
            cat.error("Error in GetRole ", e);
            return; //return from testing
        }


    }


    public void getProperty()
    {
        try {
            // Same round trip as getRole, applied to property types: by name, then by id, two log
            // lines per property.
            PropertyType[] props = srvr.getAllPropertyTypes();
            for(int i = 0; i<props.length; i++) {
                PropertyType p = srvr.getPropertyTypeByName(props[i].getName());
                cat.info("PROPERTY BY NAME: "+p.getName());
                p = srvr.getPropertyTypeById(props[i].getId());
                cat.info("PROPERTY BY ID: "+p.getName());
            }

        } catch (Exception e) {
            cat.error("Error in getProperty ",e);
            return; //return from testing
        }


    }





    /**
     * test how to fetch the attributes of concepts found by name matching
     * @param name a regular expression that may contain * or %
     */
    public void conceptFetchAttributes(String name)
    {
        cat.info("FetchConceptAttributes with name matching "+name.toUpperCase());

        try {
            // Name search without a descriptor; attributes are then fetched per concept in a
            // separate call.
            Concept[] con = srvr.findConceptsWithNameMatching(name);
            for(int i=0; i<con.length; i++) {
                Concept c = con[i];
                cat.info("FOUND CONCEPTS: "+c.getName());
                //then try to print fetched attributes
                printFetched(((ConceptServer)srvr).fetchAttributes(c), srvr);
            }

        } catch (Exception e) {
            cat.error("Error in ConceptFetchAttributes: ",e);
            return; //return from testing
        }

    }


    public void conceptFetchAttributesDescriptor(String cn_string, String id_string, String impl_string)
    {
        try {

            // The descriptor starts with every role and property type, then drops the one role
            // named id_string and the one property named impl_string, so the search fetches all
            // other attributes.
            AttributeSetDescriptor desc = new AttributeSetDescriptor("test");
            desc.setRoles(((ConceptServer)srvr).getAllRoleTypes());
            desc.setProperties(((ConceptServer)srvr).getAllPropertyTypes());
            
            desc.removeRole(((ConceptServer)srvr).getRoleTypeByName(id_string));
            desc.removeProperty(((ConceptServer)srvr).getPropertyTypeByName(impl_string));
            
            RoleType[] role_ts = desc.getRoles();
            for(int i=0; i<role_ts.length; i++) {
                cat.info("ASD ROLE: "+role_ts[i].getName());
            }
            
            PropertyType prop_ts[] = desc.getProperties();
            for(int i=0; i<prop_ts.length; i++) {
                cat.info("ASD PROP: "+prop_ts[i].getName());
            }
            // This name search carries the descriptor, so the concepts it returns already hold
            // their fetched attributes and need no separate fetch before printFetched.
            Concept[] con = srvr.findConceptsWithNameMatching(cn_string, desc);
            for(int i=0; i<con.length; i++) {
                cat.info("CON WITH SUCH ASD: "+con[i].getName());
                printFetched(con[i], ((ConceptServer)srvr));
            }

        
        } catch (Exception e) {
            cat.error("Error in ConceptFetchAttributesDescriptor: ", e);
            return; //return from testing
        }

    }


    /**
     * For each fetched role name, and then each fetched property name, the name is resolved back
     * to its type through the server to read the values; a failed lookup throws to the caller,
     * which logs it.
     */
    public void printFetched(Concept con, ConceptServer server)
        throws DTSException, EltelorException
    {

        String[] roles = con.getFetchedRoleNames();
        for(int j=0; j<roles.length; j++) {
            String[] val = con.getFetchedAttributeValues(server.getRoleTypeByName(roles[j]));
            for(int k = 0; k<val.length; k++) {
                cat.info("ROLEVAL: "+roles[j]+" "+val[k]);
            }
        }
        String[] props = con.getFetchedPropertyNames();


        for(int j=0; j<props.length; j++) {
            String[] val = con.getFetchedAttributeValues(server.getPropertyTypeByName(props[j]));
            for(int k = 0; k<val.length; k++) {
                cat.info("PROPVAL: "+props[j]+" "+val[k]);
            }
        }

    }

    /**
     * Accepts the iteration count and ignores it, so run always performs a single pass.
     */
    public void setIterationCount(int i) {}

}
