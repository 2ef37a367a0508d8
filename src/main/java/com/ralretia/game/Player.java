/*
 * Wraps the server's player message and reads id and name through it on each call.
 */
package com.ralretia.game;

import com.ralretia.game.pb.PBGame;

/**
 * A player at a table, built from the server's player message. Games subclass it through
 * GameFactory.createPlayer.
 */
public class Player {

    private final PBGame.Player fPlayer;

    public Player(PBGame.Player player) {
        fPlayer = player;
    }

    /**
     * @return the player's id at the table (0 = leader)
     */
    public int getID() {
        return fPlayer.getId();
    }

    public String getName() {
        return fPlayer.getName();
    }

    @Override
    public String toString() {
        // For example, "bob#0" for a table leader named bob.
        return getName() + "#" + getID();
    }
}
