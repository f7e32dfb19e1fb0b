/*
 * FIFO queue linking caller-supplied nodes through their next field; nodes enter at tail and leave
 * at head.
 */
package com.eltelor.common.util;

public class IntQueue {

    IntQueueNode head;
    IntQueueNode tail;

    public IntQueue() {
    }
    public IntQueueNode current() {
        return(head);
    }
    public IntQueueNode deque() {
        if(head == null) {
            return(null);
        }
        IntQueueNode oldHead = head;
        // When the last node leaves, tail still refers to it; enque tests head instead, so this is
        // harmless.
        head = head.next;
        oldHead.next = null;
        return(oldHead);
    }
    public void enque(IntQueueNode node) {
        if(head == null) {
            head = node;
            tail = node;
        }
        else {
            tail.next = node;
            tail = node;
        }
    }


}
