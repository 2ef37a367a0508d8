/*
 * Edits a Glazed Lists filter on lobby clients by player language, driven by a selection index.
 */
package com.ralretia.views;

import ca.odell.glazedlists.matchers.Matcher;

import ca.odell.glazedlists.matchers.AbstractMatcherEditor;

public class LobbyClientLanguageMatcherEditor extends AbstractMatcherEditor<PBLobby.LobbyClient> {

    private static class LanguageMatcher implements Matcher<PBLobby.LobbyClient> {

        private int language;

        LanguageMatcher(int language) {
            this.language = language;
        }

        public boolean matches(PBLobby.LobbyClient item) {
            // language 3 matches every client
            return language == 3 || item.getClient().getPlayer().getLanguage()==language;
        }
    }

    /**
     * Index 0 clears filtering with fireMatchAll; any other index is shifted down by one, so index
     * 2 filters on language 1 and index 4 yields language 3, which matches every client.
     */
    public void changed(int index) {
        if (index==0)
            fireMatchAll();
        else fireChanged(new LanguageMatcher(index-1));
    }
}
