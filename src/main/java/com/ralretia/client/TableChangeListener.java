package com.ralretia.client;

import com.ralretia.game.pb.PBGame;
import com.ralretia.views.PBLobby;

import java.util.List;

/**
 * Told of each table list the server sends.
 */
public interface TableChangeListener {

    /**
     * @param nbTables the number of tables
     * @param open true while the server takes new users
     * @param tables the tables with their players
     * @param clients the users shown in the lobby
     */
    void tableChanged(int nbTables, boolean open, List<PBGame.Table> tables,
            List<PBLobby.LobbyClient> clients);
}
