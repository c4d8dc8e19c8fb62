package amip.api.highlevel;

import amip.api.highlevel.listeners.SyncCompleteEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class PlaylistTest {
	private StandIn player;
	private final Playlist playlist = Client.getInstance().getPlaylist();

	@Before
	public void startPlayer() throws Exception {
		player = new StandIn(new String[] { "One=300", "Two=200" });
	}

	@After
	public void stopPlayer() throws Exception {
		player.close();
	}

	@Test
	public void readsThePlaylist() throws Exception {
		// out of sync at start: the player reindexes, then sends the ready event
		assertFalse(playlist.isInSync());
		// A sync while out of sync sends "exec reindexq" to the player and returns once the
		// player's ready event has arrived.
		assertEquals(Arrays.asList(new String[] { "One", "Two" }), playlist.syncAndGetCopy());
		assertTrue(player.log.contains("exec reindexq"));
		assertTrue(playlist.isInSync());
		assertEquals(2, playlist.getSize());
		assertEquals("Two", playlist.getTitle(1));
		// An index past the end gives null rather than an exception.
		assertNull(playlist.getTitle(2));
		// in sync: filled at once
		final List completed = Collections.synchronizedList(new ArrayList());
		playlist.addSyncCompleteListener(new SyncCompleteEventListener() {
			public void syncComplete() {
				completed.add("done");
			}
		});
		Client.getInstance().execute("add Three=100");
		Client.getInstance().execute("reindexq");
		// The playlist is already in sync here, so sync fills at once and calls the completion
		// listener once.
		playlist.sync();
		assertEquals(1, completed.size());
		assertEquals(Arrays.asList(new String[] { "One", "Two", "Three" }), playlist.getCopy());
	}

	@Test
	public void keepsInSync() throws Exception {
		playlist.syncAndGetCopy();
		playlist.setAutoSynchronize(true);
		Client.getInstance().execute("add Auto=100");
		// Polls for up to 5 seconds until automatic syncing picks up the added title.
		for(int i = 0; i < 50 && playlist.getSize() == 2; i++) {
			Thread.sleep(100);
		}
		assertEquals("Auto", playlist.getTitle(2));
		playlist.setAutoSynchronize(false);
		Client.getInstance().execute("add Manual=100");
		// Waits half a second to show that, with automatic syncing off, the size stays at 3 and
		// the playlist stays out of sync.
		Thread.sleep(500);
		assertEquals(3, playlist.getSize());
		assertFalse(playlist.isInSync());
	}
}
