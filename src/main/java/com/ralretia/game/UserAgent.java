/*
 * Holds a client name and version and joins them for the login.
 */
package com.ralretia.game;

/**
 * The client program that logs in, sent to the server with the login: its name and version.
 */
public class UserAgent {

    private final String fName;
    private final String fVersion;

    public UserAgent(String name, String version) {
        fName = name;
        fVersion = version;
    }

    /**
     * @return "name/version"
     */
    @Override
    public String toString() {
        // Name "app" and version "2" give "app/2".
        return fName + "/" + fVersion;
    }
}
