package com.ralretia.login;

/**
 * What a user logs in with: a login and password, an already hashed password, or a partner
 * session. The subclasses say which.
 */
public abstract class Credentials {
}
