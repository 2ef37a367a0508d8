/*
 * Immutable pair of login and plain-text password, stored exactly as given and returned by the
 * getters; no hashing happens in this class.
 */
package com.ralretia.login;

/**
 * A login with its plain-text password. The game login hashes the password before sending it.
 */
public class UserCredentials extends Credentials {

    private final String fLogin;
    private final String fPassword;

    public UserCredentials(String login, String password) {
        fLogin = login;
        fPassword = password;
    }

    public String getLogin() {
        return fLogin;
    }

    public String getPassword() {
        return fPassword;
    }
}
