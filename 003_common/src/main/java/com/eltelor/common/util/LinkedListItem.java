/*
 * Package-private node of LinkedList holding one object and its prev and next neighbours.
 */
package com.eltelor.common.util;

class LinkedListItem {

    public LinkedListItem prev = null;
    public LinkedListItem next = null;
    private Object item = null;

    public LinkedListItem(Object o) {
        item = o;
    }

    public Object item() {
        return(item);
    }
}
