/*
 * Immutable holder for a hashed-password login: the four values are stored as given and read back
 * through their getters.
 */
package com.ralretia.login;

/**
 * A login whose password is already hashed (the lower-case hex MD5 of the password), with a nonce
 * and its HMAC, so the password is sent as given.
 */
public class HashedCredentials extends Credentials {

    private final String fLogin;
    private final String fPassword;
    private final String fNonce;
    private final String fHmac;

    /**
     * Nothing is hashed or checked here, so the caller supplies the hex MD5, the nonce and a
     * matching HMAC.
     */
    public HashedCredentials(String login, String hashedPassword, String nonce, String hmac) {
        fLogin = login;
        fPassword = hashedPassword;
        fNonce = nonce;
        fHmac = hmac;
    }

    public String getLogin() {
        return fLogin;
    }

    /**
     * @return the hashed password
     */
    public String getPassword() {
        return fPassword;
    }

    public String getNonce() {
        return fNonce;
    }

    public String getHmac() {
        return fHmac;
    }
}
