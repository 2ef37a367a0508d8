package com.ralretia.application.ui.filterators;

import ca.odell.glazedlists.TextFilterator;

import com.ralretia.game.pb.PBGame;

import java.util.List;

public class TableAndPlayersNamesFilterator implements TextFilterator<PBGame.Table> {

    /* (non-Javadoc)
     * @see ca.odell.glazedlists.TextFilterator#getFilterStrings(java.util.List, java.lang.Object)
     */
    public void getFilterStrings(List<String> baseList, PBGame.Table table) {
        String name = table.getName();
        baseList.add(name);
        List<PBGame.Player> playersList = table.getPlayersList();
        for (PBGame.Player player : playersList) {
            baseList.add(player.getName());
        }
    }

}
