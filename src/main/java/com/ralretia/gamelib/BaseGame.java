/*
 * Holds the table state a game needs: the table id, the user's own id, the resurrected and leader
 * flags, and the players at the table. The setters simply overwrite. Only setPlayers does real
 * work: it turns the server's player messages into Player objects through the current GameFactory,
 * which is how a subclass gets its own player type. getMe and getPlayerFromID then search that
 * list by id.
 */
package com.ralretia.gamelib;

import com.ralretia.client.GameFactory;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a game played at a table of the game server: the table id, the resurrected flag,
 * the players, the user's own id at the table and whether the user leads the table. The game
 * decides what joining, observing, creating and resuming a table do.
 */
public abstract class BaseGame implements Game {

    /**
     * -1 until a table id is set.
     */
    private int fTableId = -1;
    private boolean fResurrected;
    private boolean fTableLeader;
    /**
     * -1 until setMyID, so until then getMe finds no player unless one has id -1.
     */
    private int fMyID = -1;
    /**
     * Never null: it starts empty and is replaced whole by setPlayers.
     */
    private List<Player> fPlayers = new ArrayList<Player>();

    /**
     * The server refused the login because its protocol version differs.
     */
    public static class WrongVersionException extends Exception {
        private static final long serialVersionUID = 1L;

        public WrongVersionException(String message) {
            super(message);
        }
    }

    /**
     * The server refused the login or password.
     */
    public static class BadLoginException extends Exception {
        private static final long serialVersionUID = 1L;

        public BadLoginException(String message) {
            super(message);
        }
    }

    /**
     * The server has no room for another user.
     */
    public static class ServerFullException extends Exception {
        private static final long serialVersionUID = 1L;

        public ServerFullException(String message) {
            super(message);
        }
    }

    /**
     * @return the name without its '~' characters, null for null
     */
    public static String removeTilde(String name) {
        // "~bob~" gives "bob"; every tilde is removed, not just those at the ends.
        return name == null ? null : name.replace("~", "");
    }

    public void setMyID(int id) {
        fMyID = id;
    }

    /**
     * The players are made by the game's GameFactory.
     */
    public void setPlayers(List<PBGame.Player> players) {
        List<Player> list = new ArrayList<Player>();
        for (PBGame.Player p : players) {
            // Uses whatever factory GameFactory.getInstance returns at the time of this call.
            list.add(GameFactory.getInstance().createPlayer(p));
        }
        // The list is built first and swapped in at the end, so an exception from createPlayer
        // leaves the old players in place.
        fPlayers = list;
    }

    /**
     * @return the player with this id at the table, or null
     */
    public Player getPlayerFromID(int id) {
        // With duplicate ids, the first in server order wins.
        for (Player p : fPlayers) {
            if (p.getID() == id) {
                return p;
            }
        }
        return null;
    }

    /**
     * @return the user's own player, or null while not at a table
     */
    public Player getMe() {
        return getPlayerFromID(fMyID);
    }

    public void setResurrected(boolean resurrected) {
        fResurrected = resurrected;
    }

    public boolean isResurrected() {
        return fResurrected;
    }

    public void setTableLeader(boolean value) {
        fTableLeader = value;
    }

    public boolean isTableLeader() {
        return fTableLeader;
    }

    public void setTableId(int tableId) {
        fTableId = tableId;
    }

    public int getTableId() {
        return fTableId;
    }
}
