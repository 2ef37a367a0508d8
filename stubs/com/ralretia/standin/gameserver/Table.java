/*
 * Stand-in game server, not the real one: a table it keeps in memory.
 */
package com.ralretia.standin.gameserver;

import com.ralretia.game.pb.PBGame;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A table: its seats by player id (0 = leader) and its observers. A seat whose connection was
 * lost keeps its account, marked hot-swapped, until that account resumes it.
 */
class Table {

    static class Seat {
        final Account fAccount;
        final String fName;
        Connection fConnection; // null while hot-swapped

        Seat(Account account, String name, Connection connection) {
            fAccount = account;
            fName = name;
            fConnection = connection;
        }
    }

    final int fId;
    final String fName;
    final String fPassword;
    final PBGame.GameData fData;
    final Map<Integer, Seat> fSeats = new TreeMap<Integer, Seat>();
    final Set<Connection> fLurkers = new LinkedHashSet<Connection>();

    Table(int id, String name, String password, PBGame.GameData data) {
        fId = id;
        fName = name;
        fPassword = password == null ? "" : password;
        fData = data;
    }

    /**
     * Seats the connection at the lowest free player id.
     *
     * @return that id
     */
    int sit(Connection c) {
        int id = 0;
        while (fSeats.containsKey(id)) {
            id++;
        }
        fSeats.put(id, new Seat(c.fAccount, c.fName, c));
        return id;
    }

    /**
     * @return the player id of the account's hot-swapped seat, -1 for none
     */
    int savedSeat(Account a) {
        for (Map.Entry<Integer, Seat> e : fSeats.entrySet()) {
            if (e.getValue().fConnection == null && e.getValue().fAccount == a) {
                return e.getKey();
            }
        }
        return -1;
    }

    /**
     * @return the connection's player id, -1 if it is not seated here
     */
    int seatOf(Connection c) {
        for (Map.Entry<Integer, Seat> e : fSeats.entrySet()) {
            if (e.getValue().fConnection == c) {
                return e.getKey();
            }
        }
        return -1;
    }

    /**
     * @param idsAreWebsiteIds true for the table list, false for the players at the table
     */
    Iterable<PBGame.Player> players(boolean idsAreWebsiteIds) {
        List<PBGame.Player> players = new ArrayList<PBGame.Player>();
        for (Map.Entry<Integer, Seat> e : fSeats.entrySet()) {
            Seat s = e.getValue();
            players.add(PBGame.Player.newBuilder()
                    .setId(idsAreWebsiteIds ? s.fAccount.fWwwId : e.getKey()).setName(s.fName)
                    .setWWWId(s.fAccount.fWwwId).setHotSwapped(s.fConnection == null).build());
        }
        return players;
    }

    PBGame.Table toMessage() {
        return PBGame.Table.newBuilder().setId(fId).setName(fName)
                .setLocked(fPassword.length() > 0).addAllPlayers(players(true)).build();
    }
}
