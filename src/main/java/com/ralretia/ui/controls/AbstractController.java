/*
 * Base class for controllers: it declares the help, alert, chat, dialog, repaint and animation
 * callbacks that concrete controllers must supply, and gives defaults for a few. The two-argument
 * chat overloads pass channel -1 to their three-argument abstract forms. The animate and muted
 * methods do nothing unless overridden.
 */
package com.ralretia.ui.controls;

import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.ui.animations.Animation;
import com.ralretia.views.View;

public abstract class AbstractController implements Controller {

	/**
	 * Help identifiers passed to help(int, Object[]); they live apart from the alert identifiers,
	 * which reuse some of the same numbers.
	 */
	static final public int HELP_YOUR_TURN = 1;
	static final public int HELP_PLAYER_TURN = 2;
	static final public int HELP_NEW_PLAYER = 3;
	static final public int HELP_YOU_PLAYED = 4;
	static final public int HELP_PLAYER_LEFT_GAME = 5;
	static final public int HELP_PLAYER_WON_GAME = 6;
	static final public int HELP_SUPPORT = 7;
	static final public int HELP_LURKER_TURN = 8;
	static final public int HELP_RING = 9;
	static final public int HELP_PLAYER_KICKED = 700;
	static final public int HELP_PLAYER_MUTED = 701;
	static final public int HELP_YOU_MUTED = 702;
	
	static final public int HELP_USER = 10;
	
	/**
	 * Alert identifiers passed to alert(int, Object[]); ALERT_FATAL_EXCEPTION equals
	 * HELP_YOUR_TURN (1), so the value alone does not tell which kind of message it is.
	 */
	static final public int ALERT_SERVER_ENDED_GAME = 0;
	static final public int ALERT_FATAL_EXCEPTION = 1;
	static final public int ALERT_SERVER_BADPLAY = 2;
	static final public int ALERT_SERVER_DISCO_GAME = 5;
	static final public int ALERT_SERVER_CONNECTIONLOST_GAME = 6;
	static final public int ALERT_KICKED_OUT = 7;

	/**
	 * Passes -1 as the channel to the abstract three-argument form.
	 */
	public void chat(String name, int chatmsg) {
		chat(name, chatmsg, -1);
	}

	abstract public void chat(String name, String chatmsg, int channel);

	public void chat(String name, String chatmsg) {
		chat(name, chatmsg, -1);
	}

	abstract public void chat(String name, int chatmsg, int channel);

	abstract public void help(int helpId, Object[] args);

	abstract public void help(String helpKey, Object[] args);

	abstract public void repaintView();

	abstract public void batchRepaint(boolean b);

	abstract public void alert(int alertId, Object[] args);

	abstract public void reset();

	abstract public void fireStateChange();

	/**
	 * Both animate overloads return at once unless a subclass overrides them.
	 */
	public void animate(Animation anim, int nbframes) throws InterruptedException {
		// Does nothing by default
	}

	public void animate(Animation anim, int nbframes, boolean last) throws InterruptedException {
		// Does nothing by default
	}

	abstract public void setPlayerInfo(final ClientPlayerInfoRequest notif);
	
	abstract public void setFindInfo(final ClientFindInfoRequest notif);
	
	abstract public void beep(int playerId);
	
	abstract public void yesno(final int question, final View.ConfirmationDialogCallback callback);
	abstract public boolean yesno(final int question, final int defaultAnswer);
	abstract public void stopAnimations();

	/**
	 * Does nothing by default.
	 */
	public void muted(String playerName) {
		
	}
}
