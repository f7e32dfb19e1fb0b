package com.eltelor.dts.common;

import java.io.Serializable;

/**
 * Light description of a DTS item (a concept, mostly) that the servers send back in
 * DTSResponse values: id, code, name and namespace id. A bean, so that the default request
 * serializer (XMLEncoder) can write it.
 */
public class DTSTransferObject implements Serializable {
    private int id;
    private String code;
    private String name;
    private int namespaceId;

    public DTSTransferObject() {
    }

    public DTSTransferObject(int id, String code, String name, int namespaceId) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.namespaceId = namespaceId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNamespaceId(int namespaceId) {
        this.namespaceId = namespaceId;
    }

    public int getNamespaceId() {
        return namespaceId;
    }

    public String toString() {
        return name;
    }
}
