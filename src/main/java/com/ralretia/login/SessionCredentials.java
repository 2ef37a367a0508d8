/*
 * Immutable holder for a partner session login; ClientAuthRequest copies its three values into the
 * login message field by field.
 */
package com.ralretia.login;

/**
 * A session opened with a partner: the partner's id (a number, as a string), the user's id at
 * that partner, and the session id the partner's login gave.
 */
public class SessionCredentials extends Credentials {

    private final String fPartnerID;
    private final String fPartnerUserID;
    private final String fSessionID;

    public SessionCredentials(String partnerID, String partnerUserID, String sessionID) {
        // Stored as given, with the partner id kept as a string and never parsed here.
        fPartnerID = partnerID;
        fPartnerUserID = partnerUserID;
        fSessionID = sessionID;
    }

    public String getPartnerID() {
        return fPartnerID;
    }

    public String getPartnerUserID() {
        return fPartnerUserID;
    }

    public String getSessionID() {
        return fSessionID;
    }
}
