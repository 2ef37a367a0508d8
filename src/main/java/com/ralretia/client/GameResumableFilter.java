/*
 * Decides whether a given table is accepted as a resumable game.
 */
package com.ralretia.client;

public interface GameResumableFilter {
    
    public boolean accept(com.ralretia.game.pb.PBGame.Table table);
}
