package com.ralretia.ui.controls;

import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.ui.animations.Animation;
import com.ralretia.views.View;

/**
 *  Here is the contract between the view and controller.
 * 
 * The controller can change the view and the view can change the controller but they should never handle 
 * the other calling directly the other object methods. Instead, they go through a specific interface.
 * 
 */
public interface Controller {

	// ---------------------------------------------------------------------------------------
	//  Chat methods
	// ---------------------------------------------------------------------------------------
	
	/**
	 * Add a message to the chat
	 * @param originater originater of the message
	 * @param messageId id of the message to add
	 */
	void chat(String originater, int messageId );

	/**
	 * Add a message to the chat
	 * @param originater originater of the message
	 * @param message message to add
	 */
	void chat(String originater, String message);


	/**
	 * Add a message to the chat
	 * @param originater originater of the message
	 * @param messageId id of the message to add
	 * @param pid player id
	 */
	void chat(String originater, int messageId, int pid);

	/**
	 * Add a message to the chat
	 * @param originater originater of the message
	 * @param message message to add
	 * @param pid player id
	 */
	void chat(String originater, String message, int pid);
	
	
	/**
	 * Reports a chat error identified by a key with its parameters, rather than by a message id or
	 * text.
	 */
	void chatError( String key, Object[] parameters );

	// ---------------------------------------------------------------------------------------
	//  View methods 
	// ---------------------------------------------------------------------------------------

	/**
	 * Open a help window
	 * @param id Help message translation key
	 * @param arguments parameters for the help message, can be null
	 */
	void help( int id, Object[] arguments );
	
	/**
	 * Open a help window
	 * @param key Help message translation key
	 * @param arguments parameters for the help message, can be null
	 */
	void help( String key, Object[] arguments );
	
	
	/**
	 * 	Whether the repaint are delayed and limited to "real" ones. 
	 * 
	 * @param batch whether the repaints are to be batched or not.
	 */
	void batchRepaint(boolean batch);

	/**
	 * Force the repaint of the view
	 */
	public void repaintView();

	
	/**
	 * Display an alert - that is display an image and play a sound.
	 * @param alertId alert id 
	 * @param args alert parameters
	 */
	public void alert(int alertId, Object[] args);

	// ---------------------------------------------------------------------------------------
	//  Server state change methods 
	// ---------------------------------------------------------------------------------------


	/**
	 * Reset all local cache and force a server request
	 */
	public void reset();

	/**
	 * Informs the controller that the state has changed. This will typically force a request to the server to
	 * refresh the state.
	 */
	public void fireStateChange();
	
	/**
	 * Set the player information.
	 * @param playerInfo player information
	 */
	void setPlayerInfo( ClientPlayerInfoRequest  playerInfo);
	
	
	/**
	 * Set the find information.
	 * @param req find information
	 */
	void setFindInfo( ClientFindInfoRequest req );
	
	/**
	 * Beep
	 * @param playerId id of the player who rang
	 */
	void beep( int playerId );
	
	// ---------------------------------------------------------------------------------------
	//  View interactions
	// ---------------------------------------------------------------------------------------

	/**
	 * Ask a yes/no question to the user.
	 * @param questionId id of the question
	 * @param pid player id
	 * @return the user's answer
	 */
	public boolean yesno(int questionId, int pid);
	
	/**
	 * Ask a yes/no question to the user.
	 * @param messageId id of the question
	 * @param callback callback receiving the answer
	 */
	public void yesno(int messageId, View.ConfirmationDialogCallback callback);

	
	/**
	 * Animate an animation 
	 * @param animation animation
	 * @param speed speed of the animation - can correspond to a pause time or number of steps
	 */
	public void animate( Animation animation, int speed) throws InterruptedException;

	/**
	 * Animate an animation 
	 * @param animation animation
	 * @param speed speed of the animation - can correspond to a pause time or number of steps
	 * @param last whether this animation is the last one in the serie
	 */
	public void animate( Animation animation, int speed, boolean last) throws InterruptedException;
	
	/**
	 * Tells that a player (that is the player's name) is muted (or not)
	 * @param player name of the player
	 */
	public void muted( String player );
	
	
	/**
	 * Forces the interruption of all current animations immediately
	 */
	public void stopAnimations( ) ;




}
