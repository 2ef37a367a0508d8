/*
 * Checks how UIProperties loads a text file and answers lookups. The getters take a property, a
 * control name, a fallback group and often a default, and build keys as "name.property", trying
 * the name before the group.
 */
package com.ralretia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class UIPropertiesTest {

	/**
	 * The bytes are written and read as UTF-8, so the é in a value survives.
	 */
	private static UIProperties load(String text) throws IOException {
		UIProperties ui = new UIProperties();
		ui.load(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8");
		return ui;
	}

	/** A control's own key wins over its fallback group, which wins over the getter's default. */
	@Test
	public void looksUpTheNameThenTheTypeThenTheDefault() throws IOException {
		UIProperties ui = load("ok.pressed=true\nbutton.pressed=false\nbutton.width=12\nok.label=Ok \u00e9\n");
		assertEquals("true", ui.getPropertyOrDefault("pressed", "ok", "button"));
		// There is no cancel.pressed, so button.pressed=false wins over the default true.
		assertFalse(ui.getBoolean("pressed", "cancel", "button", true));
		assertEquals(12, ui.getInt("width", "cancel", "button", 3));
		// Neither cancel.height nor button.height exists, so the default 3 comes back.
		assertEquals(3, ui.getInt("height", "cancel", "button", 3));
		assertTrue(ui.getBoolean("visible", "cancel", "button", true));
		// Without a default, a key found nowhere gives null.
		assertNull(ui.getPropertyOrDefault("height", "cancel", "button"));
		// getString takes the full key.
		assertEquals("Ok \u00e9", ui.getString("ok.label"));
	}

	/** A view creates, and so paints, the controls of one layer in the order of its file. */
	@Test
	public void keysEnumerateInFileOrder() throws IOException {
		UIProperties ui = load("z.control=solid\na.control=text\nm.control=button\n");
		// The order of the file, not sorted: z comes before a.
		assertEquals(Arrays.asList("z.control", "a.control", "m.control"), Collections.list(ui.getKeys()));
		assertEquals(Arrays.asList("solid", "text", "button"), Collections.list(ui.getValues()));
	}

	@Test(expected = IOException.class)
	public void aMissingStreamIsAnIOException() throws IOException {
		// A null stream fails with IOException, as the test expects.
		new UIProperties().load(null, "UTF-8");
	}
}
