/*
 * Holds contact entries in a copy-on-write list and finds them by linear search, either by entry
 * id or by the contact's website id. Reads iterate a snapshot, so they may run while other threads
 * add or remove entries.
 */
package com.ralretia.game;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A contact list kept in the order entries were added.
 */
public class BuddyList implements ContactList {

    /**
     * One entry of the list.
     */
    public static class Buddy {
        private final int fId;
        private final int fBuddyId;
        /**
         * Stored as given and only shown by toString.
         */
        private final long fTime;
        /**
         * Optional; toString leaves it out when null.
         */
        private final Object fData;
        private final String fName;

        public Buddy(int id, int buddyId, long time, Object data, String name) {
            fId = id;
            fBuddyId = buddyId;
            fTime = time;
            fData = data;
            fName = name;
        }

        /**
         * @return the entry id
         */
        public int getId() {
            return fId;
        }

        /**
         * @return the contact's website id, -1 for none
         */
        public int getBuddyId() {
            return fBuddyId;
        }

        public String getName() {
            return fName;
        }

        @Override
        public String toString() {
            // For example, "bob#12 (entry 3, 500)" for a buddy with no data.
            return fName + "#" + fBuddyId + " (entry " + fId + ", " + fTime + (fData != null ? ", " + fData : "") + ")";
        }
    }

    private final List<Buddy> fBuddies = new CopyOnWriteArrayList<Buddy>();

    public boolean contains(int buddyId) {
        return getByID(buddyId) != null;
    }

    public void add(int entryId, int buddyId, long time, Object data, String name) {
        // No duplicate check: adding the same buddy id twice gives two entries, and getByID then
        // returns the one added first.
        fBuddies.add(new Buddy(entryId, buddyId, time, data, name));
    }

    public Enumeration<Buddy> elements() {
        // The enumeration walks the list as it was at this call; later adds and removes do not
        // show in it.
        return Collections.enumeration(fBuddies);
    }

    public Buddy get(int entryId) {
        for (Buddy b : fBuddies) {
            if (b.getId() == entryId) {
                return b;
            }
        }
        return null;
    }

    public Buddy getByID(int buddyId) {
        for (Buddy b : fBuddies) {
            if (b.getBuddyId() == buddyId) {
                return b;
            }
        }
        return null;
    }

    /**
     * An unknown entry id changes nothing. Where several entries share an entry id, such as
     * locally added ones with -1, only the first is removed.
     */
    public void remove(int entryId) {
        Buddy b = get(entryId);
        if (b != null) {
            fBuddies.remove(b);
        }
    }
}
