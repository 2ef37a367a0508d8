/*
 * Sends the local user's chat to the server and turns incoming chat requests into controller
 * calls. handle resolves the sender and adds a lobby, table or shortened game prefix. It marks
 * messages that contain the user's login and reports mutes. chat throttles outgoing messages and
 * counts identical repeats, dropping them once repeated too often; it then echoes the message
 * locally. Free-text and canned (integer id) messages share one generic path and are told apart by
 * type when sending, displaying and comparing.
 */
package com.ralretia.client;

import com.ralretia.game.Player;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.req.ChatRequest;
import com.ralretia.ui.controls.Controller;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatClient {
    private static final Logger log = LoggerFactory.getLogger(ChatClient.class);
    /**
     * Minimum gap in milliseconds between two sent messages; a message inside it is displayed
     * locally but not sent.
     */
    private static final long MIN_TIME_CHAT = 750L;
    /**
     * Repeat count at which a further identical message is no longer sent.
     */
    private static final int MIN_BLACKLIST = 3;

    private long lastChat;
    /**
     * Incremented by each identical message handled in chat, reset to 0 by a different one.
     */
    private int lastChatIdenticalNb;
    // -1 is free text, never a canned message id, so the first canned message is no repeat.
    private int lastChatInt = -1;
    private String lastChatStr;
    private Controller controller;
    private final OnlineClient client;
    private final ConnectedUser user;
    /**
     * The login quoted as a literal and matched case-insensitively anywhere in incoming text; it
     * stays null when no user is given.
     */
    private Pattern     fMyNameRegexp;

    public ChatClient(OnlineClient client, ConnectedUser user,
            Controller controller) {
        this.user = user;
        this.client = client;
        this.controller = controller;
        if (user != null) {
            fMyNameRegexp = Pattern.compile(Pattern.quote(user.getLogin()), Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);
        }
    }

    public void handle(ChatRequest req, BaseGame game) {
        if (req instanceof ChatRequest) {
            ChatRequest chat = req;
            String name = null;
            
            // A blocked message aimed at this user only reports the mute, with a null name, and
            // shows nothing.
            if (chat.isBlocked() && addressedToMe(chat, game)) {
                controller.muted(null);
                return;
            }
            
            // The sender comes from the request's name with tildes removed, or else from the
            // player id looked up in the current game.
            if (chat.getName() != null) {
                name = BaseGame.removeTilde(chat.getName());
            } else if (chat.getPlayerID() != -1 && game != null) {
                Player p = game.getPlayerFromID(chat.getPlayerID());
                if (p != null) {
                    name = p.getName();
                }
            }
            
            // An unresolved sender is skipped, not shown as "[lobby] null".
            if (name == null) {
                return;
            }
            
            // Lobby chat is tagged [lobby] for lurkers or while in a game, and table chat is
            // tagged [table] for lurkers. Chat from another game seen outside any game gets at
            // most the first six characters of the game name; e.g. game "Tournament" and sender
            // bob give "[Tourna] bob".
            if (chat.isInLobby()) {
                if (user.isLurker() || game != null) {
                    name = "[lobby] " + name;
                }
            } else if (user.isLurker()) {
                name = "[table] " + name;
            } else if (chat.getGame() != null && game == null) {
                StringBuffer buf = new StringBuffer();
                buf.append('[').append(chat.getGame().substring(0, Math.min(chat.getGame().length(), 6))).append("] ").append(name);
                name = buf.toString();
            }
            
            if (name != null) {
                // -1 marks free text; any other value is a canned message id passed straight to
                // the controller.
                if (chat.getChatMsg() != -1) {
                    controller.chat(name, chat.getChatMsg(), chat.getWhisperID());
                } else {
                    String message = chat.getChatMsgString();
                    if (containsMyName(message)) {
                        // Messages mentioning the user's login get a %r prefix; %% in the format
                        // yields one literal percent, so "hi alice" becomes "%rhi alice".
                        message = String.format("%%r%s", message);
                    }
                    controller.chat(name, message, chat.getWhisperID());
                }
                // For blocked messages to others, the mute notice comes after the message is shown
                // and uses the prefixed name.
                if (chat.isBlocked()) {
                    controller.muted(name);
                }
            }
        }
    }
    
    private boolean containsMyName(String message) {
        return fMyNameRegexp != null && fMyNameRegexp.matcher(message).find();
    }

    private boolean addressedToMe(ChatRequest chat, BaseGame game) {
        // An observer has no player at the table: only the name can address it.
        return (game != null && game.getMe() != null && chat.getPlayerID() == game.getMe().getID())  ||
               user.getLogin().equals(chat.getName());
    }

    /**
     * Lurkers neither send nor see their own echo. Any chatmsg that is not a String is cast to
     * Integer.
     */
    public <T> void chat(T chatmsg, int whisper) {
        if (!user.isLurker()) {
            long tm = System.currentTimeMillis();

            // A message within MIN_TIME_CHAT of the last accepted one changes neither lastChat nor
            // the counters; e.g. 500 ms after the last send it is only displayed.
            if (tm - lastChat > MIN_TIME_CHAT) {
                lastChat = tm;

                // With MIN_BLACKLIST 3, the first message and three identical repeats are sent as
                // the counter goes 0, 1, 2, 3. The fourth repeat and later are dropped while the
                // counter keeps rising, until a different message resets it.
                if (isChatIdentical(chatmsg) && isBlacklisted()) {
                    // Ignore double one.
                    blacklist();
                }
                else {
                    if (!isChatIdentical(chatmsg))
                        whitelist();
                    else blacklist();
                    sendChat(chatmsg, whisper);
                }
            }

            // The local echo runs on every non-lurker call, whether the message was sent,
            // throttled or dropped.
            displayChat(chatmsg);
        }
    }

    /**
     * Remembers the last sent value per kind, so identity checks compare text with text and ids
     * with ids.
     */
    private <T> void sendChat(T chat, int whisper) {
        if (chat instanceof String) {
            client.write(new ChatRequest(user.getLogin(), (String) chat, whisper));
            lastChatStr = (String) chat;
        } else { // (chat instanceof Integer)
            client.write(new ChatRequest(user.getLogin(), ((Integer) chat)
                    .intValue(), whisper));
            lastChatInt = ((Integer) chat).intValue();
        }
    }

    private <T> void displayChat(T chat) {
        if (chat instanceof String) {
            controller.chat(user.getLogin(), (String) chat);
        } else { // (chat instanceof Integer)
            controller.chat(user.getLogin(), ((Integer) chat).intValue());
        }
    }

    @SuppressWarnings("unchecked")
    private <T> boolean isChatIdentical(T chat) {
        // Picks the last sent value of the same kind as chat; lastChatStr is null until a first
        // text is sent, so that text is never a repeat.
        T lastSent = (T) (chat instanceof String ? lastChatStr : lastChatInt);
        return lastSent != null && lastSent.equals(chat);
    }

    public boolean isBlacklisted() {
        return lastChatIdenticalNb >= MIN_BLACKLIST;
    }

    public void whitelist() {
        lastChatIdenticalNb = 0;
    }

    public void blacklist() {
        lastChatIdenticalNb++;
    }

    public Controller getController() {
        return controller;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public long getLastChat() {
        return lastChat;
    }

    public void setLastChat(long lastChat) {
        this.lastChat = lastChat;
    }

    public int getLastChatIdenticalNb() {
        return lastChatIdenticalNb;
    }
}
