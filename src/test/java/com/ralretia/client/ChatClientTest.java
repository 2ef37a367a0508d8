/*
 * Records what ChatClient writes through an OnlineClient proxy and what it shows through a
 * Controller proxy, then drives chat with text and with canned message numbers. A written
 * ChatRequest whose chat message is -1 is noted as its text, and any other as "#" with its number.
 * The show list gets "name: message" for every call, sent or not.
 */
package com.ralretia.client;

import static org.junit.Assert.assertEquals;

import com.ralretia.game.pb.PBGame;
import com.ralretia.req.ChatRequest;
import com.ralretia.ui.controls.Controller;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * What ChatClient sends of what the user says: at most one message per 750 ms, and not the fifth
 * of identical messages in a row; everything said is shown.
 */
public class ChatClientTest {

	private final List<String> fSent = new ArrayList<String>();
	private final List<String> fShown = new ArrayList<String>();

	private final ChatClient fChat;

	public ChatClientTest() {
		OnlineClient client = (OnlineClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OnlineClient.class }, (p, m, a) -> {
					if (m.getName().equals("write")) {
						ChatRequest r = (ChatRequest) a[0];
						fSent.add(r.getChatMsg() == -1 ? r.getChatMsgString() : "#" + r.getChatMsg());
					}
					return null;
				});
		Controller controller = (Controller) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Controller.class }, (p, m, a) -> {
					if (m.getName().equals("chat")) {
						fShown.add(a[0] + ": " + a[1]);
					}
					return null;
				});
		ConnectedUser user = new ConnectedUser(client);
		user.setUser(PBGame.Player.newBuilder().setName("alice").build());
		fChat = new ChatClient(client, user, controller);
	}

	@Test
	public void aSecondMessageWithin750msIsShownButNotSent() {
		fChat.chat("one", -1);
		fChat.chat("two", -1);
		assertEquals(List.of("one"), fSent);
		assertEquals(List.of("alice: one", "alice: two"), fShown);
	}

	@Test
	public void theFifthIdenticalMessageIsNotSentTextOrCanned() {
		for (Object said : new Object[] { "hi", "hi", "hi", "hi", "hi", "ho", 0, 0, 0, 0, 0 }) {
			// Puts the last send far in the past so only the repeat rule can stop a message.
			fChat.setLastChat(0L); // past the 750 ms
			fChat.chat(said, -1);
		}
		// Five "hi" give four sends; "ho" ends the run, then five canned 0 give four "#0". All 11
		// are still shown.
		assertEquals(List.of("hi", "hi", "hi", "hi", "ho", "#0", "#0", "#0", "#0"), fSent);
		assertEquals(11, fShown.size());
	}
}
