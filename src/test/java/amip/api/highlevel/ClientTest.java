package amip.api.highlevel;

import amip.api.highlevel.exceptions.ClientException;
import amip.api.highlevel.exceptions.ClientInitializationFailedException;
import amip.api.highlevel.exceptions.ClientNotInitializedException;
import amip.api.highlevel.exceptions.ConnectionFailedException;
import amip.api.highlevel.exceptions.GeneralClientException;
import amip.api.highlevel.exceptions.ServerNotRunningException;
import amip.api.highlevel.listeners.MessageEventListener;
import amip.api.highlevel.listeners.PlayEventListener;
import amip.api.highlevel.listeners.PlaylistReadyEventListener;
import amip.api.highlevel.util.Utils;
import amip.api.wrapper.constants.Errors;
import amip.api.wrapper.constants.Events;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ClientTest {
	private static StandIn player;
	private final Client client = Client.getInstance();

	@BeforeClass
	public static void startPlayer() throws Exception {
		// Each track is written as TITLE=SECONDS, so "One" lasts 300 seconds.
		player = new StandIn(new String[] { "One=300", "Two=200" });
	}

	@AfterClass
	public static void stopPlayer() throws Exception {
		player.close();
	}

	@Test
	public void connects() throws Exception {
		client.uninit();
		assertFalse(client.isInitialized());
		client.init("127.0.0.1", player.port, 2000, 1, 1);
		assertTrue(client.isInitialized());
		client.uninit();
		client.init();
		assertTrue(client.isInitialized());
		// an unclosed IPv6 literal fails to resolve without asking a name server
		try {
			client.init("[::1", player.port);
			fail();
		} catch(ClientInitializationFailedException expected) {
		}
		client.init("127.0.0.1", player.port);
	}

	@Test
	public void pings() {
		assertTrue(client.pingServer());
		// Nothing answers on this random port, so the ping must fail; the next line restores the
		// port.
		client.setPort(Server.findRandomPort());
		assertFalse(client.pingServer());
		client.setPort(player.port);
	}

	@Test
	public void executes() throws Exception {
		client.execute("setshuffle on");
		assertEquals("on", client.evaluate("var_shuffle"));
		client.execute("setshuffle off");
		try {
			client.execute("no such command");
			fail();
		} catch(ClientException expected) {
		}
		client.uninit();
		try {
			client.execute("control stop");
			fail();
		} catch(ClientNotInitializedException expected) {
		}
		// A 1000 ms timeout and a dsec of 0 mean the refused connection becomes
		// ConnectionFailedException, with no period in which later calls fail at once.
		client.init("127.0.0.1", Server.findRandomPort(), 1000, 0, 1);
		try {
			client.execute("control stop");
			fail();
		} catch(ConnectionFailedException expected) {
		}
		client.init("127.0.0.1", player.port);
	}

	@Test
	public void evaluates() throws Exception {
		assertEquals("Stand-in player", client.evaluate("var_player"));
		assertEquals("One", client.evaluate("var_title"));
		try {
			client.evaluate("var_nosuch");
			fail();
		} catch(ClientException expected) {
		}
	}

	@Test
	public void formats() throws Exception {
		// The spec's variables are replaced in place: var_title gives "One" and var_sl gives 300.
		assertEquals("One - 300", client.format("var_title - var_sl"));
		// Entry 1 is the first title, "One", so format numbers entries from 1.
		assertEquals("1. One (300 s)", client.format(1));
		try {
			// There are only two entries, so 9 is out of range and must fail.
			client.format(9);
			fail();
		} catch(ClientException expected) {
		}
	}

	@Test
	public void mapsCodes() throws Exception {
		Utils.errorToException(Errors.AC_ERR_NOERROR);
		// These two arrays are read in pairs by index, and the exception class must match exactly,
		// so a subclass would fail the test.
		int[] errors = { Errors.AC_ERR_CLIENTISNULL, Errors.AC_ERR_EXCEPTION, Errors.AC_ERR_CONNECTIONFAILED, Errors.AC_ERR_SERVERNOTRUNNING };
		Class[] exceptions = { ClientNotInitializedException.class, ClientException.class, ConnectionFailedException.class, ServerNotRunningException.class };
		for(int i = 0; i < errors.length; i++) {
			try {
				Utils.errorToException(errors[i]);
				fail();
			} catch(GeneralClientException e) {
				assertEquals(exceptions[i], e.getClass());
			}
		}
		assertEquals(PlayEventListener.class, Utils.eventCodeToClass(Events.AC_EVT_PLAY));
		assertEquals(MessageEventListener.class, Utils.eventCodeToClass(Events.AC_EVT_MSG));
		// A mask with two bits set matches no single listener interface.
		assertNull(Utils.eventCodeToClass(Events.AC_EVT_PLAY | Events.AC_EVT_PAUSE));
		// Walks the single-bit codes, doubling from PLAY up to PLREADY, and checks that each one
		// maps to an interface and back to the same code.
		for(int code = Events.AC_EVT_PLAY; code <= Events.AC_EVT_PLREADY; code <<= 1) {
			assertEquals(code, Utils.eventClassToCode(Utils.eventCodeToClass(code)));
		}
		assertEquals(Events.AC_EVT_PLREADY, Utils.eventClassToCode(PlaylistReadyEventListener.class));
		// A class that is not a listener interface gives -1, which the listener list treats as
		// adding no code to the mask.
		assertEquals(-1, Utils.eventClassToCode(String.class));
	}
}
