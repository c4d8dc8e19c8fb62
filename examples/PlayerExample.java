/*
 * Starts the local event server on a free local port, points the client at the player whose host
 * and port are the two arguments, and listens for play, change and message events while it plays,
 * skips and prints the player's state and playlist. The order of calls matters. The server must be
 * running before a listener is added, because registering with the player fails otherwise.
 * Listeners are removed while the client is still initialized, so the player can still be told to
 * stop sending events.
 */
import amip.api.highlevel.Client;
import amip.api.highlevel.EventListenerManager;
import amip.api.highlevel.Player;
import amip.api.highlevel.Server;
import amip.api.highlevel.listeners.ChangeEventListener;
import amip.api.highlevel.listeners.MessageEventListener;
import amip.api.highlevel.listeners.PlayEventListener;

/**
 * Remote-controls the player at the host and port given as arguments and prints what it sends back
 */
public class PlayerExample {

	public static void main(String[] args) throws Exception {
		Server server = Server.getInstance();
		// Must come before any addEventListener: registration reports a server-not-running error
		// while there is no event server.
		server.start("127.0.0.1", Server.findFreeLocalPort());
		Client client = Client.getInstance();
		// Missing arguments throw ArrayIndexOutOfBoundsException, and a non-numeric port throws
		// NumberFormatException.
		client.init(args[0], Integer.parseInt(args[1]));

		EventListenerManager manager = server.getEventListenersManager();
		// Adding a listener also asks the player to send its event code to this server.
		manager.addEventListener(new PlayEventListener() {
			public void eventReceived() {
				System.out.println("event: play");
			}
		});
		manager.addEventListener(new ChangeEventListener() {
			public void eventReceived() {
				System.out.println("event: change");
			}
		});
		manager.addMessageEventListener(new MessageEventListener() {
			public void messageReceived(String message) {
				System.out.println("message: " + message);
			}
		});

		Player player = client.getPlayer();
		player.play();
		player.next();
		System.out.println("name: " + player.getName());
		System.out.println("status: " + player.getStatus());
		System.out.println("position: " + player.getListPosition());
		System.out.println("song length: " + player.getSongLength());
		// When the playlist is out of sync, this waits for the player to reindex before copying
		// the titles.
		System.out.println("playlist: " + client.getPlaylist().syncAndGetCopy());

		// Sends the player the unlisten request, which needs the client still initialized and so
		// comes before uninit.
		manager.removeAllEventListeners();
		server.stop();
		client.uninit();
	}
}
