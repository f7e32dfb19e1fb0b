/*
 * Adds, deletes, updates and finds qualifier types in a QualifierTypeDb. The four public entry
 * points pass the request to the inherited processRequest. The handleRequest override maps each of
 * the four tags to the matching QualifierTypeDb call and leaves any other tag to the parent class.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.QualifierTypeDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class QualifierTypeServer extends DTSBaseServer {

    /**
     * Registers three DTDs after parent setup; an exception from any step is logged, not rethrown,
     * and the remaining registrations are skipped.
     */
    public void init() {
        try {
            super.init();
            setDtd(com.eltelor.dts.dtd.common.DTD.class,
                   "http://eltelor.com/dtd/dts/common/common.dtd", "common.dtd");
            setDtd(com.eltelor.dts.dtd.common.DTD.class,
                   "http://eltelor.com/dtd/dts/common/qualifier.dtd", "qualifier.dtd");
            setDtd(com.eltelor.dts.dtd.query.DTD.class,
                   "http://eltelor.com/dtd/dts/query/qualifiertype.dtd", "qualifiertype.dtd");
        } catch(Exception e) {
            log("failed to init application object", e);
        }
    }

    protected BasicDb db() throws SQLException {
        if(db == null)
            throw dbInitException();
        else
            return db;
    }


    protected QualifierTypeDb qualifierTypeDb() throws SQLException {
        if(db == null)
            throw dbInitException();
        else
            return (QualifierTypeDb)(db);
    }


    /**
     * A constructor failure is recorded for qualifierTypeDb() to throw later rather than failing
     * here.
     */
    protected void initDbs(Connection c) {
        try {
            db = new QualifierTypeDb(c);
        } catch(SQLException e) {
            setDbInitException(e);
        }
    }


    /**
     * The cast throws ClassCastException if the caller's Permissions is not a DTSPermission.
     */
    public String addQualifierType(Document req, Permissions p) {
        return processRequest(req, (DTSPermission)p);
    }


    public String deleteQualifierType(Document req, Permissions p) {
        return processRequest(req, (DTSPermission)p);
    }


    public String updateQualifierType(Document req, Permissions p) {
        return processRequest(req, (DTSPermission)p);
    }


    public String findQualifierType(Document req, Permissions p) {
        return processRequest(req, (DTSPermission)p);
    }


    /**
     * Add, delete and update pass the permission on to the database layer; find receives only the
     * request element.
     */
    protected String handleRequest(String rt, Element ir, DTSPermission p) throws Exception {
        String st;

        if(rt.equals("addQualifierType"))
        {
            st = qualifierTypeDb().addQualifierType(ir, p);
        } else if(rt.equals("deleteQualifierType"))
        {
            st = qualifierTypeDb().deleteQualifierType(ir, p);
        } else if(rt.equals("updateQualifierType"))
        {
            st = qualifierTypeDb().updateQualifierType(ir, p);
        } else if(rt.equals("findQualifierType"))
        {
            st = qualifierTypeDb().findQualifierType(ir);
        } else
        {
            // Tags other than the four qualifier operations go to DTSBaseServer's handleRequest,
            // so requests handled by the parent still work here.
            st = super.handleRequest(rt, ir, p);
        }

        return st;
    }
}
