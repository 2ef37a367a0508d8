/*
 * Wraps one Chat protobuf message. The client-side constructors fill in the sender's login, either
 * free text or a canned id, and the whisper target. The copying constructor parses the relayed
 * form from the raw payload. The getters read its fields and return null for name and table where
 * the message leaves them unset.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * A chat line: free text, or the id of a canned message. Sent by the client with its login; relayed
 * by the server with the sender's name or table id, where it was said, and the whisper target.
 */
public class ChatRequest extends GameRequest {

    public static final int TYPE = 7;

    private final PBRequest.Chat fMsg;

    public ChatRequest(String login, String text, int whisperId) {
        // Sets only the text; the canned id field is left unset.
        this(PBRequest.Chat.newBuilder().setName(login).setChatMsgString(text)
                .setWhisperId(whisperId).build());
    }

    public ChatRequest(String login, int msgId, int whisperId) {
        // Sets only the canned id; the text field is left unset.
        this(PBRequest.Chat.newBuilder().setName(login).setChatMsg(msgId).setWhisperId(whisperId)
                .build());
    }

    public ChatRequest(PBRequest.Chat msg) {
        super(TYPE);
        fMsg = msg;
    }

    ChatRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        // Throws InvalidProtocolBufferException when the payload is not a valid Chat message.
        fMsg = PBRequest.Chat.parseFrom(raw.payload());
    }

    @Override
    public PBRequest.Chat message() {
        return fMsg;
    }

    /**
     * @return true if the sender is muted
     */
    public boolean isBlocked() {
        return fMsg.getBlocked();
    }

    /**
     * @return the sender's name, or null if the message gives only a player id
     */
    public String getName() {
        // hasName tells an absent name apart from a set one, so a message without it yields null
        // rather than the field's default.
        return fMsg.hasName() ? fMsg.getName() : null;
    }

    /**
     * @return the sender's id at the table, -1 for none
     */
    public int getPlayerID() {
        return fMsg.getPlayerId();
    }

    public boolean isInLobby() {
        return fMsg.getInLobby();
    }

    /**
     * @return the name of the table it was said at, or null
     */
    public String getGame() {
        // Same presence check as getName: an unset table name gives null.
        return fMsg.hasGame() ? fMsg.getGame() : null;
    }

    /**
     * @return the canned message id, -1 for free text
     */
    public int getChatMsg() {
        return fMsg.getChatMsg();
    }

    public String getChatMsgString() {
        return fMsg.getChatMsgString();
    }

    /**
     * @return the client id the message is whispered to, -1 for none
     */
    public int getWhisperID() {
        return fMsg.getWhisperId();
    }
}
