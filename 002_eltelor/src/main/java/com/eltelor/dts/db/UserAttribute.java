package com.eltelor.dts.db;

import java.util.ArrayList;

/**
 * A DTS user as the user list files of the UserManager hold it (element dtsuser): name,
 * password and the ids of the namespaces the user may write.
 */
public class UserAttribute {
    private String username;
    private String password;
    private ArrayList namespaces = new ArrayList();

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the namespace ids (Integers)
     */
    public ArrayList getNamespaces() {
        return namespaces;
    }

    public void addNamespaceId(Integer namespaceId) {
        namespaces.add(namespaceId);
    }
}
