/*
 * Supplies the single protocol version number through one shared instance.
 */
package com.ralretia.game;

/**
 * The version of the game server protocol this client speaks. A login is refused when the
 * server's version differs.
 */
public class ProtocolVersion {

    private static final int PROTOCOL_VERSION = 1;

    /**
     * Made when the class loads, so every caller gets the same object.
     */
    private static final ProtocolVersion sInstance = new ProtocolVersion();

    private ProtocolVersion() {
    }

    public static ProtocolVersion getInstance() {
        return sInstance;
    }

    public int getProtocolVersion() {
        return PROTOCOL_VERSION;
    }
}
