package com.eltelor.dts.common;

import java.io.Serializable;

/**
 * The concept attribute set descriptor of a subset navigation request, by name (a bean, for the
 * request serializer).
 */
public class ConAttribSetTransferObject implements Serializable {
    private String name;

    public ConAttribSetTransferObject() {
    }

    public ConAttribSetTransferObject(String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
