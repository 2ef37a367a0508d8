/*
 * Checks two rules LobbyClient keeps itself, using an OnlineClient proxy that keeps every written
 * GameRequest in fSent. The first test feeds one-table lists to markResumableGames and reads
 * ConnectedUser.isResumable. The second adds an ignore locally, then hands a server IGNORE list to
 * handleContactListRequest and checks that list replaces the local one and that the change
 * listener heard both changes.
 */
package com.ralretia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralretia.game.BuddyList;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest.BuddyListRequest;
import com.ralretia.req.ClientBuddyListRequest;
import com.ralretia.req.ClientCompressedTableListRequest;
import com.ralretia.req.GameRequest;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules LobbyClient keeps on its own: the user is marked resumable by a table list, and the
 * contact lists are replaced by each list the server sends.
 */
public class LobbyClientTest {

	private final List<GameRequest> fSent = new ArrayList<GameRequest>();
	private final OnlineClient fClient = (OnlineClient) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { OnlineClient.class }, (p, m, a) -> {
				if (m.getName().equals("write")) {
					fSent.add((GameRequest) a[0]);
				}
				return null;
			});

	/**
	 * One table (id 1) holding one player with the given id and hot-swapped flag, as the only
	 * entry of the list.
	 */
	private static ClientCompressedTableListRequest tables(int id, boolean hotSwapped) {
		PBGame.Table t = PBGame.Table.newBuilder().setId(1).setName("t")
				.addPlayers(PBGame.Player.newBuilder().setId(id).setName("p").setHotSwapped(hotSwapped)).build();
		return new ClientCompressedTableListRequest(1, true, List.of(t), List.of());
	}

	@Test
	public void aHotSwappedSeatOfTheUsersWebsiteIdInAnAcceptedTableMarksItResumable() {
		ConnectedUser user = new ConnectedUser(fClient);
		user.setUser(PBGame.Player.newBuilder().setName("alice").setWWWId(42).build());
		LobbyClient lobby = new LobbyClient(fClient, null, null);
		lobby.setConnectedUser(user);

		// None of the next three marks the user: the user's seat is not hot-swapped, the
		// hot-swapped seat is player 7, and the last table is refused by the filter.
		lobby.markResumableGames(tables(42, false));
		lobby.markResumableGames(tables(7, true));
		lobby.setResumableFilter(t -> false);
		lobby.markResumableGames(tables(42, true));
		assertFalse(user.isResumable());

		// With the filter null the table is accepted, so a hot-swapped seat with website id 42
		// marks the user; a later list without it leaves the mark.
		lobby.setResumableFilter(null);
		lobby.markResumableGames(tables(42, true));
		lobby.markResumableGames(tables(7, true));
		// Never cleared
		assertTrue(user.isResumable());
	}

	@Test
	public void eachListFromTheServerReplacesTheLocalOne() {
		LobbyClient lobby = new LobbyClient(fClient, new ContactListClient(new BuddyList()),
				new ContactListClient(new BuddyList()));
		int[] changes = new int[1];
		lobby.addIgnoreListChangeListener(l -> changes[0]++);

		// The ignore is written to the server at once, as the one request in fSent.
		lobby.addIgnore(5, "eve");
		// Known at once, before the server answers
		assertTrue(lobby.ignoreExists(5));
		assertEquals(1, fSent.size());

		lobby.handleContactListRequest(new ClientBuddyListRequest(BuddyListRequest.newBuilder()
				.setKind(BuddyListRequest.Kind.IGNORE)
				.addEntries(BuddyListRequest.Entry.newBuilder().setId(1).setBuddyId(9).setName("zed")).build()));
		// The server's list holds only buddy id 9, so 5 is gone; 9 is an ignore, not a buddy.
		assertFalse(lobby.ignoreExists(5));
		assertTrue(lobby.ignoreExists(9));
		assertFalse(lobby.buddyExists(9));
		// Two changes: the local add and the server's list.
		assertEquals(2, changes[0]);
	}
}
