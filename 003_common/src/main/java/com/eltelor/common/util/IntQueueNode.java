/*
 * Queue node holding an int id; next links it to the following node.
 */
package com.eltelor.common.util;

public class IntQueueNode {

    private int id = -1;
    public IntQueueNode next;

    public IntQueueNode(int id) {
        this.id = id;
    }
    public int getId() {
        return(id);
    }
}
