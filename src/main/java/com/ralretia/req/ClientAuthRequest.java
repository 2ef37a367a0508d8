/*
 * Builds and reads the login message. Each public constructor starts from builder(), which always
 * stamps the protocol version and adds the user agents only when they are given. It then sets its
 * own credential fields and passes the builder to the private constructor, which builds it.
 * Password logins send the login with either a hex MD5 or a hashed password plus nonce and HMAC.
 * Session logins copy the partner fields through session(). Bot logins carry no user agent and add
 * the bot flag and name.
 */
package com.ralretia.req;

import com.ralretia.game.ProtocolVersion;
import com.ralretia.game.UserAgent;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.login.SessionCredentials;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Logs in. The server answers OK or a ServerErrorRequest with the same id. Every form carries
 * the client's protocol version.
 */
public class ClientAuthRequest extends GameRequest {

    public static final int TYPE = 4;

    private final PBRequest.Auth fMsg;

    /**
     * Login with the hex MD5 of the password.
     */
    public ClientAuthRequest(String login, String md5hex, UserAgent ua, String fullUA) {
        this(builder(ua, fullUA).setLogin(login).setPassword(md5hex));
    }

    /**
     * Login with an already hashed password, a nonce and its HMAC.
     */
    public ClientAuthRequest(String login, String hashedPassword, String nonce, String hmac,
            UserAgent ua, String fullUA) {
        this(builder(ua, fullUA).setLogin(login).setPassword(hashedPassword).setNonce(nonce)
                .setHmac(hmac));
    }

    /**
     * Login of a bot, which plays under the given name.
     */
    public ClientAuthRequest(String login, String md5hex, boolean bot, String botName) {
        // Passes null user agents, so neither agent field is set; bot may be false, and the bot
        // name is still added.
        this(builder(null, null).setLogin(login).setPassword(md5hex).setBot(bot)
                .setBotName(botName));
    }

    public ClientAuthRequest(SessionCredentials session, UserAgent ua, String fullUA) {
        this(session(builder(ua, fullUA), session));
    }

    public ClientAuthRequest(SessionCredentials session, String botName) {
        // Unlike the password bot form, this one always sets bot to true.
        this(session(builder(null, null), session).setBot(true).setBotName(botName));
    }

    public ClientAuthRequest(PBRequest.Auth msg) {
        super(TYPE);
        fMsg = msg;
    }

    /**
     * Lets the public constructors chain: this(...) must be the first statement, so each builder
     * is completed inline and built here.
     */
    private ClientAuthRequest(PBRequest.Auth.Builder b) {
        this(b.build());
    }

    ClientAuthRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        fMsg = PBRequest.Auth.parseFrom(raw.payload());
    }

    private static PBRequest.Auth.Builder builder(UserAgent ua, String fullUA) {
        PBRequest.Auth.Builder b = PBRequest.Auth.newBuilder()
                .setProtocolVersion(ProtocolVersion.getInstance().getProtocolVersion());
        if (ua != null) {
            b.setUserAgent(ua.toString());
        }
        if (fullUA != null) {
            b.setFullUserAgent(fullUA);
        }
        return b;
    }

    private static PBRequest.Auth.Builder session(PBRequest.Auth.Builder b, SessionCredentials s) {
        return b.setPartnerId(s.getPartnerID()).setPartnerUserId(s.getPartnerUserID())
                .setSessionId(s.getSessionID());
    }

    @Override
    public PBRequest.Auth message() {
        return fMsg;
    }
}
