/*
 * Describes lookup, adding and removal for a contact list in which each entry has two keys: its
 * own entry id and the contact's website id.
 */
package com.ralretia.game;

import java.util.Enumeration;

/**
 * A user's list of contacts (buddies or ignored users). Entries have their own id, given by the
 * server (-1 for an entry added locally), and the contact's website id.
 */
public interface ContactList {

    /**
     * @return true if an entry has this website id
     */
    boolean contains(int buddyId);

    /**
     * An entryId of -1 marks an entry made on this side rather than given by the server.
     */
    void add(int entryId, int buddyId, long time, Object data, String name);

    /**
     * Each entry comes out as a BuddyList.Buddy, whatever the implementation.
     */
    Enumeration<BuddyList.Buddy> elements();

    /**
     * @return the entry with this entry id, or null
     */
    BuddyList.Buddy get(int entryId);

    /**
     * @return the entry with this website id, or null
     */
    BuddyList.Buddy getByID(int buddyId);

    /**
     * Removes the entry with this entry id.
     */
    void remove(int entryId);
}
