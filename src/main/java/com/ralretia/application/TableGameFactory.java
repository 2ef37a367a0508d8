/*
 * Ties the game library's factory to this program: every game made from server data is a TableGame
 * and every player a plain Player.
 */
package com.ralretia.application;

import com.ralretia.client.GameFactory;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.Game;

/**
 * The program's games: every table is a TableGame, every player at it a plain Player.
 */
public class TableGameFactory extends GameFactory {

	/**
	 * Makes this factory the one LobbyClient and BaseGame ask, unless one is set already.
	 */
	public static synchronized void install() {
		// Because the method is synchronized and checks for an existing instance, repeated or
		// concurrent calls keep whichever factory was set first.
		if (fInstance == null) {
			fInstance = new TableGameFactory();
		}
	}

	@Override
	public Game createGame(PBGame.GameData data) {
		return new TableGame(data);
	}

	@Override
	public Player createPlayer(PBGame.Player player) {
		return new Player(player);
	}
}
