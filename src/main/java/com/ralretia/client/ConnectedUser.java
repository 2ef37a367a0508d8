/*
 * Logs the client in to the server and holds the resulting player record and session flags. Every
 * login variant builds a ClientAuthRequest, writes it through the OnlineClient and blocks in
 * waitFor for the reply with the same id. An OK reply with a matching protocol version fills in
 * the player, the resumable flag and the trial game limit. Plain passwords are MD5-hashed before
 * sending, and the sent form is kept for getPassword. Getters that read the player, such as
 * getLogin, need a successful login or setUser first.
 */
package com.ralretia.client;

import com.ralretia.game.ProtocolVersion;
import com.ralretia.game.UserAgent;
import com.ralretia.login.Credentials;
import com.ralretia.login.HashedCredentials;
import com.ralretia.login.SessionCredentials;
import com.ralretia.login.UserCredentials;
import com.ralretia.req.ClientAuthRequest;
import com.ralretia.req.ClientRefreshRightsRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.OK;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.util.TBMD5MessageDigest;
import com.ralretia.util.Utilities;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectedUser {
    
    private static final Logger log = LoggerFactory.getLogger(ConnectedUser.class);
    
    /**
     * Set from the OK reply: whether the server reports a game this user can resume.
     */
    private boolean resumable;
    private boolean lurker; // true if in lurk mode.    
    private com.ralretia.game.pb.PBGame.Player user;
    private OnlineClient client;
    private String password;
    /**
     * Trial game limit taken from the OK reply.
     */
    private int maxTrialGames;
    
    public enum LoginResult {
        PROTOCOL_MISMATCH,
        LOGIN_OK,
        SERVERFULL,
        INVALID_LOGIN
    }

    public ConnectedUser(OnlineClient client) {
        this.client = client;
    }

    public LoginResult login(String login, String password, UserAgent ua, String fullUA)
            throws ShutdowningException {
        // The plain password is hashed and stored before sending, so getPassword returns the hash,
        // not the typed text.
        this.password = encode(password);
        return login(new ClientAuthRequest(login, this.password, ua, fullUA));
    }
    
    /**
     * Login with an already hashed password, a nonce and its HMAC.
     */
    public LoginResult login(String login, String password, String nonce, String hmac, UserAgent ua, String fullUA)
            throws ShutdowningException {
        // The password is already hashed, so it is stored and sent unchanged along with the nonce
        // and HMAC.
        this.password = password;
        return login(new ClientAuthRequest(login, this.password, nonce, hmac, ua, fullUA));
    }

    /**
     * Hashes the ISO-8859-15 bytes of the password with MD5 and renders them with
     * Utilities.dumpRawBytes; a null password gives the empty string.
     */
    private String encode(String password) {
        if (password == null)
            return "";
        try {
            byte[] b = password.getBytes("ISO8859-15");
            TBMD5MessageDigest md5 = new TBMD5MessageDigest();
            return Utilities.dumpRawBytes(md5.digest(b));
        } catch (UnsupportedEncodingException ue) {
            // An unsupported charset also yields the empty string instead of failing the login.
            return "";
        }
    }

    public LoginResult login(ClientAuthRequest auth)
            throws ShutdowningException {
        // The request is written before waiting; waitFor blocks until the reply with this
        // request's id arrives, and its ShutdowningException passes on to the caller.
        client.write(auth);
        GameRequest response = client.waitFor(auth.id());
        if (response instanceof OK) {
            OK ok = (OK) response;

            // Check protocol version
            if (ok.getProtocolVersion() != ProtocolVersion.getInstance()
                    .getProtocolVersion()) {
                // A version mismatch returns before any state is stored, so the player and flags
                // keep their earlier values.
                return LoginResult.PROTOCOL_MISMATCH;
            }

            setResumable(ok.getResumableGame());
            
            user = ok.getPlayer();
            
            setMaxTralGames(((OK) response).getMaxTrialGames());

            return LoginResult.LOGIN_OK;

        } else if (response instanceof ServerErrorRequest) {
            ServerErrorRequest err = (ServerErrorRequest) response;
            if (err.getErrorID() == ServerErrorRequest.SERVER_FULL) {
                return LoginResult.SERVERFULL;
            }
        }

        // Any other reply, including server errors other than SERVER_FULL, counts as an invalid
        // login.
        return LoginResult.INVALID_LOGIN;
    }
    
    /**
     * Login as a bot.
     */
    public LoginResult botLogin(String login, String password, String bot)
            throws ShutdowningException {
        // Hashes the password as a user login does, and marks the request as a bot with the given
        // name.
        this.password = encode(password);
        return login(new ClientAuthRequest(login, this.password, true, bot));
    }
    
    public String getLogin() {
        // Throws NullPointerException if no player is set, since user is only filled by a
        // successful login or setUser.
        return user.getName();
    }
    
    public int getWebsiteID() {
        return user.getWWWId();
    }

    public boolean isResumable() {
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }
    
    public boolean isLurker() {
        return lurker;
    }

    public void setLurker(boolean lurking) {
        this.lurker = lurking;
    }

    protected void setUser(com.ralretia.game.pb.PBGame.Player player) {
        user = player;
    }
    
    public boolean canCreateTable() {
        return true;
    }

    /**
     * @return the password sent at login
     */
    public String getPassword() {
        return password;
    }

    /**
     * Dispatches on credential type: session credentials are sent as they are, and hashed ones
     * keep their hash along with the nonce and HMAC. Anything else is cast to UserCredentials and
     * hashed, so another Credentials type throws ClassCastException.
     */
    public LoginResult login(Credentials credentials, UserAgent ua, String fullUA) throws ShutdowningException {
        if (credentials instanceof SessionCredentials) {
            return login(new ClientAuthRequest((SessionCredentials) credentials, ua, fullUA));
        }
        else if (credentials instanceof HashedCredentials) {
            HashedCredentials hashedCredentials = (HashedCredentials) credentials;
            return login(hashedCredentials.getLogin(), hashedCredentials.getPassword(), hashedCredentials.getNonce(), hashedCredentials.getHmac(), ua, fullUA);
        }
        else {
            UserCredentials userCredentials = (UserCredentials) credentials;
            return login(userCredentials.getLogin(), userCredentials.getPassword(), ua, fullUA);
        }
    }
    
    /**
     * Bot counterpart of the credential dispatch; hashed credentials here are sent without a nonce
     * or HMAC.
     */
    public LoginResult botLogin(Credentials credentials, String name) throws ShutdowningException {
        if (credentials instanceof SessionCredentials) {
            return botLogin((SessionCredentials) credentials, name);
        }
        else if (credentials instanceof HashedCredentials) {
            // The password is already hashed: sent as given.
            this.password = ((HashedCredentials) credentials).getPassword();
            return login(new ClientAuthRequest(((HashedCredentials) credentials).getLogin(), this.password, true, name));
        }
        else {
            UserCredentials userCredentials = (UserCredentials) credentials;
            return botLogin(userCredentials.getLogin(), userCredentials.getPassword(), name);
        }
    }
    
    public LoginResult botLogin(SessionCredentials sessionCredentials, String name) throws ShutdowningException {
        // A session login as a bot leaves the stored password unchanged.
        return login(new ClientAuthRequest(sessionCredentials, name));
    }

    public com.ralretia.game.pb.PBGame.Player getPlayer() {
        return user;
    }

    public int getMaxTrialGames() {
        return maxTrialGames;
    }

    private void setMaxTralGames(int maxTrialGames) {
        this.maxTrialGames = maxTrialGames;
        
    }

    /**
     * Asks the server to refresh this user's rights and waits for the matching reply; a non-OK
     * reply is only logged, never thrown.
     */
    public void refreshRights() throws ShutdowningException {
        ClientRefreshRightsRequest r = new ClientRefreshRightsRequest();
        client.write(r);
        GameRequest response = client.waitFor(r.id());
        if (!(response instanceof OK)) {
            log.error("Player rights could not be updated : {}", response);
        }
    }
}
