/*
 * Builds a ChatClient for "alice" over dynamic proxies of OnlineClient and Controller, which write
 * into one shared list: each written ChatRequest as its whisper id and message, and each chatError
 * as its key and first argument. PrivateMessage then processes "/pm" lines against a list of other
 * clients. Comparing that one list in order shows which lines were sent and which gave which
 * error.
 */
package com.ralretia.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.ralretia.client.ChatClient;
import com.ralretia.client.ConnectedUser;
import com.ralretia.client.OnlineClient;
import com.ralretia.game.pb.PBGame;
import com.ralretia.req.ChatRequest;
import com.ralretia.ui.controls.Controller;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * "/pm @name text": sent to that player only, or a chat error by key.
 */
public class PrivateMessageTest {

	private final List<String> fDone = new ArrayList<String>();
	private final ChatClient fChat;

	public PrivateMessageTest() {
		OnlineClient client = (OnlineClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OnlineClient.class }, (p, m, a) -> {
					if (m.getName().equals("write")) {
						ChatRequest r = (ChatRequest) a[0];
						fDone.add(r.getWhisperID() + " " + r.getChatMsgString());
					}
					return null;
				});
		Controller controller = (Controller) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Controller.class }, (p, m, a) -> {
					if (m.getName().equals("chatError")) {
						// a[1] is the error's argument array, null when none is given; only its
						// first element is noted.
						fDone.add(a[0] + (a[1] == null ? "" : " " + ((Object[]) a[1])[0]));
					}
					return null;
				});
		ConnectedUser user = new ConnectedUser(client) {
			{
				setUser(PBGame.Player.newBuilder().setName("alice").build());
			}
		};
		fChat = new ChatClient(client, user, controller);
	}

	private static PBGame.Client client(int id, String name) {
		return PBGame.Client.newBuilder().setId(id).setPlayer(PBGame.Player.newBuilder().setName(name)).build();
	}

	@Test
	public void aPrivateMessageGoesToTheNamedPlayerOrGivesItsError() {
		EventList<PBGame.Client> others = new BasicEventList<PBGame.Client>();
		others.add(client(12, "bob"));
		others.add(client(13, "bobby"));
		PrivateMessage pm = new PrivateMessage(others, fChat);
		// "@bob" goes to 12 and not to "bobby", so names must match whole; "@BOBBY" reaches 13, so
		// case is ignored. A line with no body gives pm.missingBody with no argument, and an
		// unknown name gives pm.missingRecipient with the whole line.
		for (String line : new String[] { "/pm @bob hi there", "/pm @BOBBY hi", "/pm @bob", "/pm @dave hi" }) {
			fChat.setLastChat(0L); // past the flood rule
			assertTrue(pm.process(line, null));
		}
		// With no other clients, even "@bob" is missingRecipient; process returns true in every
		// case above.
		assertTrue(new PrivateMessage(new BasicEventList<PBGame.Client>(), fChat).process("/pm @bob hi", null));
		assertEquals(List.of("12 @bob: hi there", "13 @BOBBY: hi", "pm.missingBody",
				"pm.missingRecipient /pm @dave hi", "pm.missingRecipient /pm @bob hi"), fDone);
	}
}
