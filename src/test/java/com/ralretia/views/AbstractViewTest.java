/*
 * Builds views headless: setDelegate routes the GameHelper file lookups to test resources, and the
 * first test then calls installUI to read the UI file and init to create and place its controls.
 * The second test checks that waitOpen blocks a thread until open and tick have opened the view,
 * for both a delayed and an immediate opening.
 */
package com.ralretia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralretia.application.ControlFactory;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.SolidBackgroundControl;
import com.ralretia.util.UIProperties;

import java.io.InputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * A screen built from its UI file: installUI reads "LayoutViewui.properties" through the
 * GameHelper delegate, init creates the controls through the factory and places them from their
 * ".constrain" rules.
 */
public class AbstractViewTest {

	/**
	 * Named so that installUI looks for its file under this class's name.
	 */
	static class LayoutView extends AbstractView {
		LayoutView() {
			super(800, 600);
		}
	}

	/** The platform services a view reads its files through: test resources, English, no skin. */
	static void setDelegate() {
		// The delegate is static, so it stays set for every view built after this call.
		GameHelper.setDelegate((GameHelper.Delegate) Proxy.newProxyInstance(AbstractViewTest.class.getClassLoader(),
				new Class<?>[] { GameHelper.Delegate.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "loadProperties":
						UIProperties p = new UIProperties();
						// The leading "/" makes the name absolute on the class path; a missing
						// file gives empty properties.
						InputStream in = AbstractViewTest.class.getResourceAsStream("/" + args[0]);
						if (in != null) {
							p.load(in, "UTF-8");
						}
						return p;
					case "getLocaleString":
						return "en";
					default:
						return method.getReturnType() == boolean.class ? false : null;
					}
				}));
	}

	@Test
	public void placesTheControlsOfItsFileFromTheirRules() throws Exception {
		setDelegate();
		LayoutView view = new LayoutView();
		// Only "solid" controls are made; for any other type the factory returns null.
		view.setControlFactory(new ControlFactory() {
			@Override
			public Control createControl(View v, String name, String type, UIProperties ui, UIProperties strings) {
				return type.equals("solid") ? new SolidBackgroundControl(v, name, ui, strings) : null;
			}
		});
		view.installUI();
		// installUI comes first: init creates the controls named in the file it read.
		view.init();

		// A fraction of the container, and an offset from its bottom; size from prefsize.r
		assertEquals(new Rectangle(200, 540, 100, 40), view.getControlByName("button").getBounds());
		// Anchored on another control and on the container; height from minsize.r
		assertEquals(new Rectangle(305, 550, 485, 20), view.getControlByName("label").getBounds());
		// No rules: draw.r stays
		assertEquals(new Rectangle(1, 2, 3, 4), view.getControlByName("free").getBounds());
		// A rule that does not parse is skipped, the others still apply
		assertEquals(7, view.getControlByName("broken").getBounds().x);
	}

	/** waitOpen returns once the view is open: after a delayed opening's 20 ticks, or an opening at once. */
	@Test
	public void waitOpenReturnsOnceOpen() throws Exception {
		for (boolean delayed : new boolean[] { true, false }) {
			AbstractView view = new AbstractView(800, 600);
			Thread waiter = new Thread(view::waitOpen);
			waiter.setDaemon(true);
			waiter.start();
			// Waits up to 5 s for the waiter to block, so open runs after waitOpen has started
			// waiting.
			for (int i = 0; i < 500 && waiter.getState() != Thread.State.WAITING; i++) {
				Thread.sleep(10);
			}
			view.open(delayed);
			for (int i = 0; i < 20; i++) {
				// Twenty ticks, the number a delayed opening needs.
				view.tick();
			}
			// A bounded join: a waiter that never wakes fails the assertion, and as a daemon
			// thread it does not keep the test run alive.
			waiter.join(5000);
			assertFalse(waiter.isAlive());
			// Once open, at once
			view.waitOpen();
		}
	}
}
