/*
 * Handles the "/pm @name text" chat command by whispering to one client from a shared event list
 * of other clients. process builds a regex alternation from the current other players' names and
 * matches the command against it. It reports a missing recipient or body through the controller's
 * chatError. Otherwise it resolves the named client under the list's read lock and sends the
 * message to that client's id. process returns true on every path, so the command always counts as
 * handled.
 */
package com.ralretia.chat;

import ca.odell.glazedlists.EventList;

import com.ralretia.client.ChatClient;
import com.ralretia.game.pb.PBGame;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrivateMessage implements CommandProcessor {
    
    private static final Logger log = LoggerFactory.getLogger(PrivateMessage.class);
    
    private EventList<PBGame.Client> fOthers;
    private ChatClient fChatClient;
    
    public static final String COMMAND="pm";
    
    public PrivateMessage(EventList<PBGame.Client> others, ChatClient chatClient) {
        fOthers = others;
        fChatClient = chatClient;
    }

    /**
     * the chat message will be of form "/pm @recipient message text"
     */
    public synchronized boolean process(String command, ChatContext ctx) {
        
        log.debug("Chat command : {}", command);
        
        Iterable<String> playersNames = Iterables.transform(fOthers, new Function<PBGame.Client, String>() {
            public String apply(PBGame.Client from) {
                return from.getPlayer().getName();
            }
        });
        
        Iterator<String> names = playersNames.iterator();
        // With no other clients the alternation would be empty, so the recipient error is raised
        // before any pattern is built.
        if (!names.hasNext()) {
            fChatClient.getController().chatError("pm.missingRecipient", new Object[]{command});
            return true;
        }
        // Each name is quoted so regex characters in names match literally; e.g. names a and b.c
        // give \Qa\E|\Qb.c\E.
        String othersNames = Pattern.quote(names.next());
        while (names.hasNext()) {
            othersNames = othersNames.concat("|").concat(Pattern.quote(names.next()));
        }

        log.debug("Chat command : {}", othersNames);
        
        // Matches optional leading spaces, the command, whitespace, '@' and one of the names
        // (case-insensitive, Unicode-aware). It then optionally takes one whitespace and the rest
        // as the body; e.g. "/PM @bob hi there" gives group 1 "bob" and group 2 "hi there".
        Pattern beginsWithSlash = Pattern.compile(String.format("^\\s*/%s\\s+@(%s)(?:\\s(.*))?$", COMMAND, othersNames), Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);
        Matcher m = beginsWithSlash.matcher(command);
        if (m.find()) {
            // The text is optional in the pattern, so a missing one is told apart from a missing
            // recipient.
            if (m.group(2) == null || m.group(2).trim().isEmpty()) {
                log.warn("Chat command misses a text message: {}", command);
                fChatClient.getController().chatError("pm.missingBody", null);
                return true;
            }
            String to = m.group(1);
            String message = m.group(2);
            // Group 1 holds the name as typed, so the client is looked up again
            // case-insensitively; if none matches, nothing is sent and no error is shown.
            PBGame.Client toClient = findClient(fOthers, to);
            if (toClient != null) {
                // The whisper text repeats the recipient as typed, e.g. "@bob: hi there", and goes
                // only to that client's id.
                fChatClient.chat(String.format("@%s: %s", to, message), toClient.getId());
            }
        } else {
            log.warn("Chat command could not find recipient player: {}", command);
            fChatClient.getController().chatError("pm.missingRecipient", new Object[]{command});
        }
        
        return true;
    }

    private PBGame.Client findClient(EventList<PBGame.Client> otherPlayers, String wantedPlayer) {
        // The read lock keeps the event list from changing during the search; finally releases it
        // on every path, including not found.
        otherPlayers.getReadWriteLock().readLock().lock();
        try {
            return Iterables.find(otherPlayers, new Predicate<PBGame.Client>() {
                public boolean apply(PBGame.Client player) {
                    return player.getPlayer().getName().equalsIgnoreCase(wantedPlayer);
                }
            });
        } catch (NoSuchElementException nse) {
            // Iterables.find throws when nothing matches; null tells process that no client has
            // that name.
            return null;
        } finally {
            otherPlayers.getReadWriteLock().readLock().unlock();
        }
    }

}
