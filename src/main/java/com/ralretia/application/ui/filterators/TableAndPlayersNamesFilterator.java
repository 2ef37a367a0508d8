/*
 * Supplies the strings a Glazed Lists text filter matches for a table: the table's name, then each
 * name in its player list, so typing any of them keeps the table shown.
 */
package com.ralretia.application.ui.filterators;

import ca.odell.glazedlists.TextFilterator;

import com.ralretia.game.pb.PBGame;

import java.util.List;

public class TableAndPlayersNamesFilterator implements TextFilterator<PBGame.Table> {

    /* (non-Javadoc)
     * @see ca.odell.glazedlists.TextFilterator#getFilterStrings(java.util.List, java.lang.Object)
     */
    public void getFilterStrings(List<String> baseList, PBGame.Table table) {
        baseList.add(table.getName());
        for (PBGame.Player player : table.getPlayersList()) {
            baseList.add(player.getName());
        }
    }

}
