package amip.api.highlevel;

import amip.api.highlevel.exceptions.ClientException;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ConfigTest {
	private static StandIn player;
	private final Config config = Client.getInstance().getConfig();

	@BeforeClass
	public static void startPlayer() throws Exception {
		player = new StandIn(new String[] { "One=300" });
	}

	@AfterClass
	public static void stopPlayer() throws Exception {
		player.close();
	}

	@Test
	public void setsSavesAndLoadsOptions() throws Exception {
		config.setOption("colour", "deep blue");
		assertEquals("deep blue", config.getOption("colour"));
		config.save();
		config.setOption("colour", "red");
		// Loading brings back the saved "deep blue" over the unsaved "red".
		config.load();
		assertEquals("deep blue", config.getOption("colour"));
		try {
			config.getOption("nosuch");
			fail();
		} catch(ClientException expected) {
		}
	}

	@Test
	public void dumpsEveryOption() throws Exception {
		config.setOption("volume", "80");
		Map dump = config.getDump();
		assertEquals("80", dump.get("volume"));
		// During the dump, OUTPUT_COMMAND reads as empty and DISABLE_TRANSPORTS as "1". The two
		// lines after it show that the options read back "player: " and "0" once the dump is over.
		assertEquals("", dump.get(Config.OUTPUT_COMMAND));
		assertEquals("1", dump.get(Config.DISABLE_TRANSPORTS));
		assertEquals("player: ", config.getOption(Config.OUTPUT_COMMAND));
		assertEquals("0", config.getOption(Config.DISABLE_TRANSPORTS));
		EventListenerManager manager = Server.getInstance().getEventListenersManager();
		int listeners = manager.getListenerCount();
		// With the interrupt flag set, getDump's wait throws InterruptedException. The asserts
		// after it require that both options are restored anyway and that the listener count is
		// unchanged.
		Thread.currentThread().interrupt();
		try {
			config.getDump();
			fail();
		} catch(InterruptedException expected) {
		}
		assertEquals("player: ", config.getOption(Config.OUTPUT_COMMAND));
		assertEquals("0", config.getOption(Config.DISABLE_TRANSPORTS));
		assertEquals(listeners, manager.getListenerCount());
	}
}
