/*
 * Abstract factory, reached through a static instance, that turns protocol game data and players
 * into game and player objects. getInstance returns null until a subclass sets fInstance.
 */
package com.ralretia.client;

import com.ralretia.game.Player;
import com.ralretia.gamelib.Game;

public abstract class GameFactory {
    
    protected static GameFactory fInstance;
    
    protected GameFactory() {
    }
    
    public static GameFactory  getInstance() {
        return fInstance;
    }

    public abstract Game createGame(com.ralretia.game.pb.PBGame.GameData data);
        
    public abstract Player  createPlayer(com.ralretia.game.pb.PBGame.Player player);
}
