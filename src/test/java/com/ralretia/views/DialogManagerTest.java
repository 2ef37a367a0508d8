/*
 * Asks questions through AbstractView.yesno and answers them by sending the view the action names
 * its buttons send. The callback form returns at once and hands the answer to its callback; the
 * four-argument form blocks its caller, so the tests run it on its own thread through a
 * FutureTask. answer and waiting poll with short sleeps because the dialog opens on another
 * thread.
 */
package com.ralretia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralretia.util.UIProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The yes/no question of a view (its default BareDialogManager): the button actions reach the
 * caller as the answer.
 */
public class DialogManagerTest {

	private final AbstractView fView = new AbstractView(800, 600) {
		{
			// Instance initializer, run after the AbstractView constructor: the view gets empty UI
			// properties without reading any file.
			fUI = new UIProperties();
		}
	};

	/**
	 * Polls up to 5 s for the dialog to show, acts, then checks that it has closed.
	 */
	private void answer(String action) throws InterruptedException {
		// The question opens on its own thread.
		for (int i = 0; i < 500 && !fView.isDialogShown(); i++) {
			Thread.sleep(10);
		}
		assertTrue(fView.isDialogShown());
		fView.actionPerformed(this, action, null);
		assertFalse(fView.isDialogShown());
	}

	@Test
	public void yesNoAndBackReachTheCallback() throws Exception {
		List<Boolean> answers = new ArrayList<Boolean>();
		for (String action : new String[] { "yesno.yes", "yesno.no", "back" }) {
			// Returns before it is answered, since answer runs next on this same thread.
			fView.yesno("Quit", "Leave the table?", answers::add);
			answer(action);
		}
		// "back" answers no.
		assertEquals(List.of(true, false, false), answers);
	}

	@Test
	public void blockingQuestionReturnsTheAnswer() throws Exception {
		// Blocks until answered, so it runs on a thread of its own; get waits at most 5 s.
		FutureTask<Boolean> question = new FutureTask<Boolean>(() -> fView.yesno("Quit", "Leave the table?", false, 1));
		new Thread(question).start();
		answer("yesno.yes");
		assertTrue(question.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void answeredCallbackIsNotCalledAgain() throws Exception {
		List<Boolean> answers = new ArrayList<Boolean>();
		fView.yesno("Quit", "Leave the table?", answers::add);
		answer("yesno.yes");
		FutureTask<Boolean> question = new FutureTask<Boolean>(() -> fView.yesno("Quit", "Leave the table?", false, 1));
		new Thread(question).start();
		// This answer goes to the blocking question only: the first callback has already had its
		// answer.
		answer("yesno.no");
		assertFalse(question.get(5, TimeUnit.SECONDS));
		assertEquals(List.of(true), answers);
	}

	/** A question asked while another is open is refused: the open one's answer goes to its own callback. */
	@Test
	public void refusedQuestionLeavesTheOpenOnesCallback() throws Exception {
		List<Boolean> first = new ArrayList<Boolean>();
		List<Boolean> second = new ArrayList<Boolean>();
		fView.yesno("Invitation", "Play with alice?", first::add);
		for (int i = 0; i < 500 && !fView.isDialogShown(); i++) {
			Thread.sleep(10);
		}
		// Asked while the first question is shown, so the answer that follows reaches only the
		// first callback.
		fView.yesno("Invitation", "Play with bob?", second::add);
		answer("yesno.yes");
		assertEquals(List.of(true), first);
		assertEquals(List.of(), second);
	}

	private static Thread waiting(Runnable task) throws InterruptedException {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		// Up to 5 s until the thread blocks inside the view.
		for (int i = 0; i < 500 && thread.getState() != Thread.State.WAITING; i++) {
			Thread.sleep(10);
		}
		return thread;
	}

	/** A custom dialog and a yes/no opened over it both wait; killing them wakes both. */
	@Test
	public void killDialogWakesEveryWaiter() throws Exception {
		Thread dialog = waiting(() -> fView.dialog("Dialog", false, null, ".example_control"));
		Thread question = waiting(() -> fView.yesno("Quit", "Leave the table?", false, 1));
		// One call frees both the custom dialog's thread and the question's thread.
		fView.killDialog();
		dialog.join(5000);
		question.join(5000);
		assertFalse(dialog.isAlive() || question.isAlive());
	}
}
