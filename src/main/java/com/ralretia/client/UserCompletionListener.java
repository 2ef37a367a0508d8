/*
 * Offers player names as completions of the word being typed. The first request reads the word
 * from the text. Each Completion returned carries a Context. When that Context comes back with the
 * next request, the same word is matched again and the next name in turn is given. Matching reads
 * the shared player list under its read lock.
 */
package com.ralretia.client;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.ralretia.game.pb.PBGame;
import com.ralretia.ui.controls.Completion;
import com.ralretia.ui.controls.CompletionContext;
import com.ralretia.ui.controls.CompletionEvent;
import com.ralretia.ui.controls.CompletionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes the word before the caret (after an optional '@') with the name of a player of the
 * list. Asking again at once gives the next matching name. An empty list completes nothing.
 */
public class UserCompletionListener implements CompletionListener {

    /**
     * What was typed and where, and which match was given last.
     */
    private static class Context implements CompletionContext {
        final String fPrefix;
        final int fStart;
        final int fIndex;

        Context(String prefix, int start, int index) {
            fPrefix = prefix;
            fStart = start;
            fIndex = index;
        }
    }

    /**
     * Empty until setPlayers, so completing before then gives null.
     */
    private EventList<PBGame.Client> fPlayers = new BasicEventList<PBGame.Client>();

    public void setPlayers(EventList<PBGame.Client> players) {
        fPlayers = players;
    }

    public Completion complete(CompletionEvent ev) {
        String text = ev.getText().toString();
        String prefix;
        int start;
        int index;
        // A Context of this class means the previous completion is being repeated. Its prefix and
        // start are reused rather than read again from text that now holds the previous match.
        if (ev.getContext() instanceof Context) {
            Context ctx = (Context) ev.getContext();
            prefix = ctx.fPrefix;
            start = ctx.fStart;
            index = ctx.fIndex + 1;
        } else {
            // lastIndexOf gives -1 when there is no blank, so the word then starts at 0. For "hi
            // @Al", start is 3, the '@' moves it to 4 and the prefix is "Al".
            start = Math.max(text.lastIndexOf(' '), text.lastIndexOf('\t')) + 1;
            if (text.startsWith("@", start)) {
                start++;
            }
            prefix = text.substring(start);
            index = 0;
        }
        // Nothing is offered for text that ends in a blank or a bare '@'.
        if (prefix.length() == 0) {
            return null;
        }
        List<String> matches = matches(prefix);
        if (matches.isEmpty()) {
            return null;
        }
        // Wraps around the matches: with three names, the fourth request gives the first again.
        index = index % matches.size();
        // Replaces from the word's start to the end of the text, which also removes the previous
        // match when cycling.
        return new Completion(start, text.length(), matches.get(index),
                new Context(prefix, start, index));
    }

    private List<String> matches(String prefix) {
        List<String> matches = new ArrayList<String>();
        // The read lock is held while iterating, since the EventList may be shared and changed
        // elsewhere.
        fPlayers.getReadWriteLock().readLock().lock();
        try {
            for (PBGame.Client c : fPlayers) {
                String name = c.getPlayer().getName();
                // Case-insensitive prefix test: "al" matches "Alice", and a prefix longer than the
                // name never matches. Matches keep the list's order.
                if (name.regionMatches(true, 0, prefix, 0, prefix.length())) {
                    matches.add(name);
                }
            }
        } finally {
            fPlayers.getReadWriteLock().readLock().unlock();
        }
        return matches;
    }
}
