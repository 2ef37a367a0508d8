package com.ralretia.gamelib;

import com.ralretia.game.pb.PBGame;
import com.ralretia.req.ClientLurkRequest;
import com.ralretia.req.ClientTableRequest;

import java.util.List;

/**
 * This interface marks a GameThread that can join and create tables on the server
 * 
 */
public interface Game {
	void setMyID(int id);
	
	void setPlayers(List<PBGame.Player> players);
		
	void join(ClientTableRequest request);
	
	void lurk(ClientLurkRequest request);
	
	void create(ClientTableRequest request);

	void resurrect(ClientTableRequest request);
	
	/**
	 * setResurrected stores the flag that isResurrected reads back.
	 */
	void setResurrected(boolean resurrected);

	boolean isResurrected();
	
	void setTableLeader(boolean value);
	
	/**
	 * getTableId returns the id last given here.
	 */
	void setTableId(int tableId);
	int getTableId();
}
