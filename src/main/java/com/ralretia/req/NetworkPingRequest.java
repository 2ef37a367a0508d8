/*
 * Request of type 3 whose Ping payload holds a single time value. The time is either set when the
 * request is built or parsed from a raw request read from the connection.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Keeps a connection alive; nobody answers it.
 */
public class NetworkPingRequest extends GameRequest {

    public static final int TYPE = 3;

    private final PBRequest.Ping fMsg;

    public NetworkPingRequest(long time) {
        super(TYPE);
        fMsg = PBRequest.Ping.newBuilder().setTime(time).build();
    }

    NetworkPingRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        fMsg = PBRequest.Ping.parseFrom(raw.payload());
    }

    @Override
    public PBRequest.Ping message() {
        return fMsg;
    }
}
