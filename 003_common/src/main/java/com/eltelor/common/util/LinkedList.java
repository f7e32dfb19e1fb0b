package com.eltelor.common.util;

import com.eltelor.common.log4j.Categories;

/**
 * Invariant: an empty list has top and bot null, one item is held by top with bot null, and two or
 * more items use both. Null items are allowed, so a null return does not prove the list was empty.
 */
public class LinkedList {

    private int current_size = 0;
    private LinkedListItem top = null;
    private LinkedListItem bot = null;

    public LinkedList() {
    }

    /**
     * Return the size of the list.
     * @return The size of the LinkedList.
     */
    public int size() {
        return current_size;
    }

    /**
     * On an empty list this logs at debug level and returns null.
     */
    public Object removeFirst() {
        if(top == null) {
            Categories.data().debug("top is null. this should not happen.");
            return(null);
        }
        LinkedListItem item = top;
        if(bot != null) {
            top = top.next;
            top.prev = null;
            if(top == bot) { // if size is 2, and remove the top, top and bot are same
                bot = null; // now there's only one node, held by top
            }
        }
        else {
            top = null;
        }
        current_size--;
        Categories.data().debug("removing from linked list");
        return(item.item());
    }

    public Object removeLast() {
        if(bot == null)  {
            // a single remaining item is held by top alone
            if(top != null) {
                Object o = top.item();
                top = null;
                current_size--;
                return(o);
            }
            return(null);
        }
        LinkedListItem item = bot;
        // bot.prev == top means there are two items, so removing bot leaves the single-item state.
        if(bot.prev == top) {
            bot = null;
            top.next = null;
        }
        else {
            bot = bot.prev;
            bot.next = null; // remove reference to the removed item
        }
        current_size--;
        return(item.item());
    }

    public void addLast(Object obj) {
        LinkedListItem item = new LinkedListItem(obj);
        // The second item becomes bot; later items are linked after bot.
        if(bot == null) {
            if(top == null) {
                top = item;
            }
            else {
                top.next = item;
                item.prev = top;
                bot = item;
            }
        }
        else {
            bot.next = item;
            item.prev = bot;
            bot = item;
        }
        current_size++;
    }
}
