/*
 * Stack node with any object payload and a link downward.
 */
package com.eltelor.common.util;

public class StackNode {

    public Object obj;
    public StackNode next;

    public StackNode(Object _obj) {
        obj = _obj;
    }
}
