/*
 * Wraps one Visibility message with a single flag. It is built from a boolean or a ready message
 * when sent, and parsed from the raw payload when read; message() hands the same message to
 * GameRequest for writing.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Shows or hides the user in the lobby's client list. No answer.
 */
public class ChangeVisibilityRequest extends GameRequest {

    public static final int TYPE = 21;

    private final PBRequest.Visibility fMsg;

    public ChangeVisibilityRequest(boolean visible) {
        this(PBRequest.Visibility.newBuilder().setVisible(visible).build());
    }

    public ChangeVisibilityRequest(PBRequest.Visibility msg) {
        super(TYPE);
        fMsg = msg;
    }

    ChangeVisibilityRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        fMsg = PBRequest.Visibility.parseFrom(raw.payload());
    }

    @Override
    public PBRequest.Visibility message() {
        return fMsg;
    }
}
