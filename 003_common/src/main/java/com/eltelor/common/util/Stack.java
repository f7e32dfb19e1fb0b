/*
 * LIFO stack linking caller-supplied StackNode objects through their next field, with head as the
 * top.
 */
package com.eltelor.common.util;

public class Stack {

    StackNode head;

    public Stack() {
    }

    public StackNode current() {
        return(head);
    }

    public StackNode pop() {
        if(head == null) {
            return(null);
        }
        // The popped node keeps its next reference; only head moves.
        StackNode item = head;
        head = head.next;
        return(item);
    }

    public void push(StackNode node) {
        if(head == null) {
            head = node;
        }
        else {
            StackNode oldHead = head;
            head = node;
            head.next = oldHead;
        }
    }
}
