/*
 * Logs a new ConnectedUser in over the given OnlineClient and turns each failing LoginResult into
 * the matching BaseGame exception; otherwise it returns the user.
 */
package com.ralretia.client;

import com.ralretia.game.UserAgent;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.login.Credentials;

public class Login {

	public static ConnectedUser login(
			OnlineClient client, Credentials credentials, UserAgent ua, String fullUA) throws BaseGame.WrongVersionException, BaseGame.BadLoginException, BaseGame.ServerFullException, ShutdowningException{

		ConnectedUser user = new ConnectedUser(client);

		ConnectedUser.LoginResult result = user.login(credentials, ua, fullUA);
		
		// Any result other than these three, including success, falls through and returns the
		// user.
		if (result == ConnectedUser.LoginResult.PROTOCOL_MISMATCH) {
			throw new BaseGame.WrongVersionException("Incorrect version");
		} else if (result == ConnectedUser.LoginResult.INVALID_LOGIN) {
			throw new BaseGame.BadLoginException("Invalid login");
		} else if (result == ConnectedUser.LoginResult.SERVERFULL) {
			throw new BaseGame.ServerFullException("Server is full");
		}
		return user;
	}
}
