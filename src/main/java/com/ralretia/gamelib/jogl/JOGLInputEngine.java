/*
 * Listens on the canvas on the AWT thread, wraps each event as a gamelib event tagged with its AWT
 * id, and appends it to a pending list under that list's lock. When the render loop calls drain on
 * the GL thread, the pending events move into the inherited queue, and dispatch hands each one to
 * whichever view the frame shows at that moment. The mouse position is kept apart, in volatile
 * fields, so it can be read at any time.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.GameFrame;
import com.ralretia.gamelib.InputEngine;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.views.View;

import java.awt.Component;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the AWT mouse, wheel and key events of the game canvas into gamelib events. They are
 * collected on the AWT thread and handed to the frame's current view when the render loop drains
 * this engine on the GL thread. Ids, key codes, key chars and modifier masks keep their AWT
 * values; the events' source is the game frame.
 */
public class JOGLInputEngine extends InputEngine implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener {

	/**
	 * One AWT event turned into a gamelib event, with the AWT id that says which view method takes
	 * it.
	 */
	private static class QueuedEvent implements GenericEvent {
		/**
		 * The AWT event id, which selects the view method in dispatch.
		 */
		final int fID;
		final InputEvent fEvent;

		QueuedEvent(int id, InputEvent event) {
			fID = id;
			fEvent = event;
		}
	}

	/**
	 * The source of every event, and where dispatch looks up the current view.
	 */
	private final GameFrame fFrame;

	/** Filled on the AWT thread; moved into fQueue at the start of each drain. */
	private final List<GenericEvent> fPending = new ArrayList<GenericEvent>();

	/**
	 * Written on the AWT thread by every mouse and wheel event and read from other threads, hence
	 * volatile.
	 */
	private volatile int fMouseX;
	private volatile int fMouseY;

	public JOGLInputEngine(GameFrame frame, Component canvas) {
		fFrame = frame;
		canvas.addMouseListener(this);
		canvas.addMouseMotionListener(this);
		canvas.addMouseWheelListener(this);
		canvas.addKeyListener(this);
		// Tab goes to the views rather than to AWT focus traversal.
		canvas.setFocusTraversalKeysEnabled(false);
	}

	@Override
	public int getMouseX() {
		return fMouseX;
	}

	@Override
	public int getMouseY() {
		return fMouseY;
	}

	@Override
	public void drain() {
		// The lock is held only to move and clear the list, so AWT listeners wait for the move but
		// not for super.drain.
		synchronized (fPending) {
			fQueue.addAll(fPending);
			fPending.clear();
		}
		super.drain();
	}

	/**
	 * Events arriving while no view is shown are dropped.
	 */
	@Override
	public void dispatch(GenericEvent e) {
		// The view is looked up per event, so events queued before a setView go to the new view.
		View view = fFrame.getView();
		if (view == null) {
			return;
		}
		QueuedEvent q = (QueuedEvent) e;
		// Ids outside these cases are ignored.
		switch (q.fID) {
		case java.awt.event.MouseEvent.MOUSE_PRESSED:
			view.mousePressed((MouseEvent) q.fEvent);
			break;
		case java.awt.event.MouseEvent.MOUSE_RELEASED:
			view.mouseReleased((MouseEvent) q.fEvent);
			break;
		case java.awt.event.MouseEvent.MOUSE_CLICKED:
			view.mouseClicked((MouseEvent) q.fEvent);
			break;
		case java.awt.event.MouseEvent.MOUSE_MOVED:
			view.mouseMoved((MouseEvent) q.fEvent);
			break;
		case java.awt.event.MouseEvent.MOUSE_DRAGGED:
			view.mouseDragged((MouseEvent) q.fEvent);
			break;
		case java.awt.event.MouseEvent.MOUSE_ENTERED:
			view.mouseEntered((MouseEvent) q.fEvent);
			break;
		case java.awt.event.MouseEvent.MOUSE_EXITED:
			view.mouseExited((MouseEvent) q.fEvent);
			break;
		case java.awt.event.MouseEvent.MOUSE_WHEEL:
			view.mouseWheelMoved((MouseWheelEvent) q.fEvent);
			break;
		case java.awt.event.KeyEvent.KEY_PRESSED:
			view.keyPressed((KeyEvent) q.fEvent);
			break;
		case java.awt.event.KeyEvent.KEY_RELEASED:
			view.keyReleased((KeyEvent) q.fEvent);
			break;
		case java.awt.event.KeyEvent.KEY_TYPED:
			view.keyTyped((KeyEvent) q.fEvent);
			break;
		}
	}

	private void queue(int id, InputEvent event) {
		synchronized (fPending) {
			fPending.add(new QueuedEvent(id, event));
		}
	}

	private void mouse(java.awt.event.MouseEvent e) {
		fMouseX = e.getX();
		fMouseY = e.getY();
		// The event keeps the AWT id, time, extended modifiers, position and click count. The
		// position is also stored before the event is queued.
		queue(e.getID(), new MouseEvent(fFrame, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(), e.getClickCount(), false));
	}

	private void key(java.awt.event.KeyEvent e) {
		queue(e.getID(), new KeyEvent(fFrame, e.getID(), e.getWhen(), e.getModifiersEx(), e.getKeyCode(), e.getKeyChar()));
	}

	/**
	 * All seven mouse callbacks go through mouse(), so clicks, enters and exits update the
	 * position too.
	 */
	public void mouseClicked(java.awt.event.MouseEvent e) {
		mouse(e);
	}

	public void mousePressed(java.awt.event.MouseEvent e) {
		mouse(e);
	}

	public void mouseReleased(java.awt.event.MouseEvent e) {
		mouse(e);
	}

	public void mouseEntered(java.awt.event.MouseEvent e) {
		mouse(e);
	}

	public void mouseExited(java.awt.event.MouseEvent e) {
		mouse(e);
	}

	public void mouseDragged(java.awt.event.MouseEvent e) {
		mouse(e);
	}

	public void mouseMoved(java.awt.event.MouseEvent e) {
		mouse(e);
	}

	public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
		fMouseX = e.getX();
		fMouseY = e.getY();
		// getUnitsToScroll is the wheel rotation times the scroll amount: one notch with an amount
		// of 3 gives 3, and rotation away from the user gives a negative value.
		queue(e.getID(), new MouseWheelEvent(fFrame, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(), e.getUnitsToScroll()));
	}

	/**
	 * The three key callbacks share key(), so presses, releases and typed chars keep their arrival
	 * order in the one pending list.
	 */
	public void keyPressed(java.awt.event.KeyEvent e) {
		key(e);
	}

	public void keyReleased(java.awt.event.KeyEvent e) {
		key(e);
	}

	public void keyTyped(java.awt.event.KeyEvent e) {
		key(e);
	}
}
