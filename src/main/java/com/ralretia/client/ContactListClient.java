/*
 * Wraps a ContactList, guards each access with the instance lock, and notifies registered
 * listeners after every change. This includes the case where a server request replaces the whole
 * list.
 */
package com.ralretia.client;

import com.ralretia.game.BuddyList;
import com.ralretia.game.ContactList;
import com.ralretia.req.ClientBuddyListRequest;

import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactListClient {

    private static final Logger log = LoggerFactory.getLogger(ContactListClient.class);
    
    /**
     * A copy-on-write list lets listeners be added or removed while a notification iterates over
     * them.
     */
    private List<ContactChangeListener> changeListeners = new CopyOnWriteArrayList<ContactChangeListener>();

    private ContactList contactList;

    public ContactListClient(ContactList list) {
        this.contactList = list;
    }

    public void addListener(ContactChangeListener l) {
        changeListeners.add(l);
    }

    public void removeListener(ContactChangeListener l) {
        changeListeners.remove(l);
    }

    /**
     * Returns true if at least one listener ran without throwing; a failing listener is logged and
     * the rest still run.
     */
    public synchronized boolean fireContactChanged() {
        boolean fired = false;
        for (ContactChangeListener l : changeListeners) {
            try {
                l.contactChanged(contactList);
                fired = true;
            } catch (Exception e) {
                log.error("exception in contact listener", e);
            }
        }
        return fired;
    }

    public synchronized boolean exists(int id) {
        return contactList.contains(id);
    }

    public synchronized void add(int bid, String name) {
        // Adds only when the id is absent, so a duplicate add neither changes the list nor
        // notifies anyone.
        if (!exists(bid)) {
            contactList.add(-1, bid, 0L, null, name);
            fireContactChanged();
        }
    }

    /**
     * Walks the entries in enumeration order and returns the one at position index only if its
     * buddy id is not -1. Otherwise, or when index is past the end, it returns null.
     */
    public synchronized BuddyList.Buddy findByIndex(int index) {
        BuddyList.Buddy found = null;
        int i = 0;
        Enumeration<BuddyList.Buddy> el = contactList.elements();
        while (el.hasMoreElements()) {
            BuddyList.Buddy b = el.nextElement();
            if (i == index && b.getBuddyId() != -1) {
                found = b;
                break;
            }
            i++;
        }
        return found;
    }

    public synchronized BuddyList.Buddy findByEntryID(int id) {
        return contactList.get(id);
    }

    public synchronized BuddyList.Buddy findByUserID(int id) {
        return contactList.getByID(id);
    }

    public synchronized void handle(ClientBuddyListRequest buddyRequest) {
        // The server's list replaces the local one as a whole rather than being merged into it.
        contactList = buddyRequest.getBuddyList();
        fireContactChanged();
    }

    public synchronized void remove(BuddyList.Buddy buddy) {
        // Looks the entry up by buddy id and removes it by its own entry id; an unknown buddy
        // changes nothing and fires nothing.
        BuddyList.Buddy b = contactList.getByID(buddy.getBuddyId());
        if (b != null) {
            contactList.remove(b.getId());
            fireContactChanged();
        }
    }
}
