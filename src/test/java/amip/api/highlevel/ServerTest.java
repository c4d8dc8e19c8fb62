package amip.api.highlevel;

import amip.api.highlevel.exceptions.ServerNotRunningException;
import amip.api.highlevel.exceptions.ServerStartupFailedException;
import amip.api.highlevel.listeners.AEventListener;
import amip.api.highlevel.listeners.ChangeEventListener;
import amip.api.highlevel.listeners.ExitEventListener;
import amip.api.highlevel.listeners.MessageEventListener;
import amip.api.highlevel.listeners.PauseEventListener;
import amip.api.highlevel.listeners.PlayEventListener;
import amip.api.highlevel.listeners.PlaylistChangeEventListener;
import amip.api.highlevel.listeners.PlaylistReadyEventListener;
import amip.api.highlevel.listeners.StartEventListener;
import amip.api.highlevel.listeners.StopEventListener;
import amip.api.highlevel.listeners.TimerEventListener;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class ServerTest {
	private StandIn player;
	private final Server server = Server.getInstance();
	private final EventListenerManager manager = server.getEventListenersManager();
	private final Client client = Client.getInstance();
	private final List received = Collections.synchronizedList(new ArrayList());

	@Before
	public void startPlayer() throws Exception {
		player = new StandIn(new String[] { "One=300", "Two=200" });
	}

	@After
	public void stopPlayer() throws Exception {
		manager.setTimeout(5000);
		manager.setRetries(5);
		player.close();
	}

	@Test
	public void startsAndStops() throws Exception {
		int port = server.getPort();
		assertTrue(server.isStarted());
		try {
			// The port is already bound by the running server, so a second start on it fails.
			server.start("127.0.0.1", port);
			fail();
		} catch(ServerStartupFailedException expected) {
		}
		// a start right after a stop binds the same port again
		for(int i = 0; i < 20; i++) {
			server.stop();
			assertFalse(server.isStarted());
			server.start();
		}
		assertTrue(server.isStarted());
		assertEquals("127.0.0.1", server.getExternalAddress());
		server.setExternalAddress("localhost");
		manager.addEventListener(StandIn.recorder(PlayEventListener.class, received));
		// The listen line holds the address, the port, the 5000 ms delivery timeout, the mask 1 of
		// the play listener alone, and 5 retries.
		assertTrue(StandIn.await(player.log, "listen localhost " + port + " 5000 1 5"));
		client.getPlayer().play();
		assertTrue(StandIn.await(received, PlayEventListener.class));
		server.setExternalAddress(null);
	}

	@Test
	public void findsFreePorts() throws Exception {
		int port = Server.findFreeLocalPort();
		// The local port search only returns ports from 60334 to 60665.
		assertTrue(port >= 60334 && port < 60666);
		ServerSocket taken = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		// With that port taken, the search moves on to a higher free port.
		assertTrue(Server.findFreePort("127.0.0.1") > port);
		taken.close();
		assertTrue(Server.findRandomPort() > 0);
		// An unclosed IPv6 literal can't be resolved, so the search gives -1.
		assertEquals(-1, Server.findFreePort("[::1"));
	}

	@Test
	public void callsEachListener() throws Exception {
		Class[] types = { PlayEventListener.class, PauseEventListener.class, StopEventListener.class,
				StartEventListener.class, TimerEventListener.class, ChangeEventListener.class,
				PlaylistChangeEventListener.class, PlaylistReadyEventListener.class, ExitEventListener.class };
		// With the server stopped, registration fails before the listener is stored, so the count
		// stays at 0.
		server.stop();
		try {
			manager.addEventListener(StandIn.recorder(PlayEventListener.class, received));
			fail();
		} catch(ServerNotRunningException expected) {
		}
		assertEquals(0, manager.getListenerCount());
		server.start();
		manager.setTimeout(1500);
		manager.setRetries(3);
		AEventListener[] listeners = new AEventListener[types.length];
		for(int i = 0; i < types.length; i++) {
			listeners[i] = StandIn.recorder(types[i], received);
			manager.addEventListener(listeners[i]);
		}
		assertEquals(types.length, manager.getListenerCount());
		// 959 is the OR of the nine listeners' codes, sent together with the 1500 ms timeout and 3
		// retries set above.
		assertTrue(StandIn.await(player.log, "listen 127.0.0.1 " + server.getPort() + " 1500 959 3"));
		Player p = client.getPlayer();
		p.play();
		p.next();
		// Waits for a timer event while the track is playing, before pausing and stopping.
		assertTrue(StandIn.await(received, TimerEventListener.class));
		p.pause();
		p.stop();
		client.execute("add Three=100");
		client.execute("reindexq");
		assertTrue(StandIn.await(received, PlaylistReadyEventListener.class));
		// Compared as sets, so repeated events don't matter: every type but the exit listener must
		// have fired.
		assertEquals(new HashSet(Arrays.asList(types).subList(0, types.length - 1)), new HashSet(received));
		// all but the exit listener: the player sends no more of the others
		for(int i = 0; i < types.length - 1; i++) {
			// Each removal rebuilds the mask from the listeners left, so at the end only the exit
			// listener's code stays registered.
			manager.removeEventListener(listeners[i]);
		}
		assertEquals(1, manager.getListenerCount());
		received.clear();
		p.play();
		// The play above must not reach the removed play listener; only the exit event may be
		// recorded.
		client.execute("exit");
		assertTrue(StandIn.await(received, ExitEventListener.class));
		assertEquals(Collections.singletonList(ExitEventListener.class), received);
	}

	@Test
	public void passesMessages() throws Exception {
		final List messages = Collections.synchronizedList(new ArrayList());
		MessageEventListener l = new MessageEventListener() {
			public void messageReceived(String message) {
				messages.add(message);
			}
		};
		manager.addMessageEventListener(l);
		client.getPlayer().play();
		assertTrue(StandIn.await(messages, "player: playing One"));
		// Removing the last listener makes the mask 0, which is sent to the player as an unlisten
		// request.
		manager.removeMessageEventListener(l);
		assertEquals(0, manager.getListenerCount());
		assertTrue(StandIn.await(player.log, "unlisten 127.0.0.1 " + server.getPort()));
	}

	@Test
	public void stopsAllListening() throws Exception {
		manager.addEventListener(StandIn.recorder(PlayEventListener.class, received));
		manager.addEventListener(StandIn.recorder(StopEventListener.class, received));
		// Removing all listeners makes the mask 0, so the player receives an unlisten request.
		manager.removeAllEventListeners();
		assertEquals(0, manager.getListenerCount());
		assertTrue(StandIn.await(player.log, "unlisten 127.0.0.1 " + server.getPort()));
		// registering anew after that sends the new mask alone
		manager.addEventListener(StandIn.recorder(PauseEventListener.class, received));
		// The mask was reset to 0 by the unlisten, so this listen carries only the pause code, 2.
		assertTrue(StandIn.await(player.log, "listen 127.0.0.1 " + server.getPort() + " 5000 2 5"));
	}
}
