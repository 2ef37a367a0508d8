/*
 * Stand-in game server, not the real one: a user account it was given at its start.
 */
package com.ralretia.standin.gameserver;

import com.ralretia.game.pb.PBRequest.BuddyListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A login, the hex MD5 of its password, its website id, its language and karma as given at the
 * server's start, whether a moderator muted it, and its buddy and ignore lists.
 */
class Account {

    final String fName;
    final String fMd5;
    final int fWwwId;
    int fLanguage;
    int fKarma;
    boolean fMuted;
    private final List<BuddyListRequest.Entry> fBuddies = new ArrayList<BuddyListRequest.Entry>();
    private final List<BuddyListRequest.Entry> fIgnored = new ArrayList<BuddyListRequest.Entry>();
    private int fNextEntry = 1;

    Account(String name, String md5, int wwwId) {
        fName = name;
        fMd5 = md5;
        fWwwId = wwwId;
    }

    List<BuddyListRequest.Entry> list(BuddyListRequest.Kind kind) {
        return kind == BuddyListRequest.Kind.IGNORE ? fIgnored : fBuddies;
    }

    /**
     * Adds the contact unless it is already in the list.
     */
    void add(BuddyListRequest.Kind kind, Account contact) {
        List<BuddyListRequest.Entry> list = list(kind);
        if (find(list, contact.fWwwId) == null) {
            list.add(BuddyListRequest.Entry.newBuilder().setId(fNextEntry++)
                    .setBuddyId(contact.fWwwId).setName(contact.fName)
                    .setTime(System.currentTimeMillis()).build());
        }
    }

    void remove(BuddyListRequest.Kind kind, int wwwId) {
        List<BuddyListRequest.Entry> list = list(kind);
        list.remove(find(list, wwwId));
    }

    boolean ignores(Account other) {
        return find(fIgnored, other.fWwwId) != null;
    }

    private static BuddyListRequest.Entry find(List<BuddyListRequest.Entry> list, int wwwId) {
        for (BuddyListRequest.Entry e : list) {
            if (e.getBuddyId() == wwwId) {
                return e;
            }
        }
        return null;
    }
}
