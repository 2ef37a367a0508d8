/*
 * Implements the controller and listener interfaces with empty bodies, so a view can hold a
 * controller that ignores every input event and every chat, help and alert request.
 */
package com.ralretia.views;

import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.KeyListener;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseListener;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.ui.controls.AbstractController;

public class DummyController extends AbstractController  implements ActionListener, MouseListener, KeyListener {

	public void chat(String name, int chatmsg, int wid) {}
	public void chat(String name, String chatmsg, int wid) {	}
    public void help(int helpmsg, Object[] array) {	}
    public void help(String helpmsg, Object[] array) {	}
    public void batchRepaint(boolean on) {	}
    public void repaintView() {	}
    public void alert(int alertmsg, Object[] array) {	}
    public void setLastHand(boolean passed) {}
	public void setMyTurn() {}
	public void fireStateChange() {}
	public void deckChanged() {}
	public void reset() {}
	/**
	 * Action, mouse and key events are ignored without being consumed, so other listeners still
	 * see them.
	 */
	public void actionPerformed(ActionEvent e) {}
	public void mouseClicked(MouseEvent e) {	}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseDragged(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
	public void mouseWheelMoved(MouseWheelEvent event) {}
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	public void setPlayerInfo(ClientPlayerInfoRequest req) {	}
	public void setFindInfo(ClientFindInfoRequest req) {	}
	/**
	 * The player ID is ignored and no sound is made.
	 */
	public void beep(int pid) {	}
	/**
	 * Answers false without asking, so a caller of the blocking form sees the question as
	 * declined.
	 */
	public boolean yesno(int question, int defaultAnswer) {
		return false;
	}
	/**
	 * The callback is never invoked, so code waiting for its answer gets none.
	 */
	public void yesno(int question, View.ConfirmationDialogCallback confirmationDialogCallback) {	}
	public void stopAnimations() {}
    public void chatError(String helpmsg, Object[] array) {}

}
