/*
 * Carries the access type, namespace id vector and username given to the constructor, which the
 * getters return unchanged; DTSBaseServer casts each Permissions it receives to this type before
 * handling a request.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;

import java.util.Vector;

/**
 * Implementation of permission object that is used to pass access rights to the dtsserver.
 *
 */
public class DTSPermission implements Permissions {

    private String access_type;

    private Vector namespaceIds;

    private String username;

    public DTSPermission(String access_type, Vector namespaceIds, String username) {

        this.access_type = access_type;

        this.namespaceIds = namespaceIds;

        this.username = username;
    }

    public String getAccessType(){

        return access_type;
    }

    public Vector getNamespaceIds(){

        // Returns the constructor's Vector itself, so a caller's changes to it show in this
        // object.
        return namespaceIds;
    }

    public String getUsername(){

        return username;
    }
}
