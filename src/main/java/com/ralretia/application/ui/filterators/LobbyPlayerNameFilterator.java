/*
 * Supplies the text a Glazed Lists text filter matches for a lobby client: only the player's name,
 * so typing in the lobby filter compares against names and nothing else.
 */
package com.ralretia.application.ui.filterators;

import ca.odell.glazedlists.TextFilterator;

import com.ralretia.views.PBLobby;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LobbyPlayerNameFilterator implements TextFilterator<PBLobby.LobbyClient> {
    
    @SuppressWarnings("unused")
    private static final Logger log = LoggerFactory.getLogger(LobbyPlayerNameFilterator.class);
    
    /* (non-Javadoc)
     * @see ca.odell.glazedlists.TextFilterator#getFilterStrings(java.util.List, java.lang.Object)
     */
    public void getFilterStrings(List<String> baseList, PBLobby.LobbyClient element) {
        baseList.add(element.getClient().getPlayer().getName());
    }

}
