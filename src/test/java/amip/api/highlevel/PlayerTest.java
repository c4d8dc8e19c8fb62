package amip.api.highlevel;

import amip.api.highlevel.listeners.MessageEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class PlayerTest {
	private static StandIn stand;
	private final Client client = Client.getInstance();
	private final Player player = client.getPlayer();

	@BeforeClass
	public static void startPlayer() throws Exception {
		stand = new StandIn(new String[] { "One=300", "Two=200", "Three=100" });
	}

	@AfterClass
	public static void stopPlayer() throws Exception {
		stand.close();
	}

	@Test
	public void controlsPlayback() throws Exception {
		player.play();
		assertEquals(Player.STATUS_PLAYING, player.getStatus());
		// Position 2 is the third track, "Three".
		player.play(2);
		assertEquals(2, player.getListPosition());
		player.pause();
		assertEquals(Player.STATUS_PAUSED, player.getStatus());
		player.jump(50);
		// Each seek step is 5 seconds: 50 goes to 55, and rewind brings it back to 50.
		player.fastForward();
		assertEquals("55", client.evaluate("var_time"));
		player.rewind();
		assertEquals("50", client.evaluate("var_time"));
		// From the last position, 2, next wraps to 0 and previous wraps back to 2.
		player.next();
		assertEquals(0, player.getListPosition());
		player.previous();
		assertEquals(2, player.getListPosition());
		player.stop();
		assertEquals(Player.STATUS_STOPPED, player.getStatus());
	}

	@Test
	public void setsVolume() throws Exception {
		player.setVolume(40);
		// Each volume step is 5: 40 goes to 45, and two steps down give 35.
		player.volumeUp();
		assertEquals("45", client.evaluate("var_vol"));
		player.volumeDown();
		player.volumeDown();
		assertEquals("35", client.evaluate("var_vol"));
	}

	@Test
	public void setsShuffleAndRepeat() throws Exception {
		player.setShuffle(true);
		player.setRepeat(false);
		assertTrue(player.isShuffle());
		assertFalse(player.isRepeat());
		player.setShuffle(false);
		player.setRepeat(true);
		assertFalse(player.isShuffle());
		assertTrue(player.isRepeat());
	}

	@Test
	public void showsWindowsAndHelp() throws Exception {
		// The list is synchronized because messages arrive on the event server's thread.
		final List messages = Collections.synchronizedList(new ArrayList());
		Server.getInstance().getEventListenersManager().addMessageEventListener(new MessageEventListener() {
			public void messageReceived(String message) {
				messages.add(message);
			}
		});
		player.minimizeWindow();
		player.restoreWindow();
		player.showAMIPOptions();
		player.showAMIPSearch();
		player.showAMIPHelp();
		assertTrue(StandIn.await(messages, "player: setvar NAME VALUE, config save|load, cfgdump, reindexq, add TITLE=SECONDS, exit"));
		// The first message received must be the start of the help text, so the window and option
		// calls before it send no message.
		assertTrue(((String) messages.get(0)).startsWith("player: control play|pause"));
	}

	@Test
	public void readsState() throws Exception {
		player.play(1);
		assertEquals(Player.STATUS_PLAYING, player.getStatus());
		assertEquals(1, player.getListPosition());
		assertEquals(200, player.getSongLength());
		assertEquals("Stand-in player", player.getName());
		assertEquals("1.0", player.getVersion());
		assertEquals("1.0", player.getAMIPVersion());
		player.stop();
	}
}
