package amip.api.wrapper;

import amip.api.wrapper.callbacks.EventCallback;
import amip.api.wrapper.callbacks.MessageCallback;
import amip.api.wrapper.constants.Errors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Talks to the player over TCP with a line protocol: one connection per call, one request line
 * answered by an error code line from {@link Errors} and any text lines. The local event server
 * takes one connection per event from the player: "event CODE" or "msg TEXT".
 */
public class AMIPAPI {

	/** Receives the codes of the events the player sends */
	public static EventCallback evtCallback;
	/** Receives the messages the player sends */
	public static MessageCallback msgCallback;

	/** The player's address; null while the client is not initialized */
	private static String host;
	private static int port;
	private static int timeout;
	private static int dsec;
	/** Until this time calls fail at once, after a socket failure */
	private static long disabledUntil;
	private static final ThreadLocal lastError = new ThreadLocal();
	private static volatile ArrayList playlist = new ArrayList();
	private static ServerSocket server;
	private static Thread serverThread;

	/**
	 * Sets the callback that receives event codes
	 *
	 * @param callback the callback
	 */
	public static void setEvtCallback(EventCallback callback) {
		evtCallback = callback;
	}

	/**
	 * Sets the callback that receives messages
	 *
	 * @param callback the callback
	 */
	public static void setMsgCallback(MessageCallback callback) {
		msgCallback = callback;
	}

	/**
	 * Keeps the player's address and the socket settings for the calls that follow
	 *
	 * @param host    hostname/address of the player
	 * @param port    port of the player
	 * @param timeout timeout in milliseconds for each socket operation
	 * @param dsec    for how many seconds calls fail at once after a socket failure
	 * @param dcount  how many players to balance between; with one address there is none to choose
	 * @return 0 when the host can't be resolved, 1 otherwise
	 */
	public static synchronized int init_client(String host, int port, int timeout, int dsec, int dcount) {
		try {
			InetAddress.getByName(host);
		} catch(UnknownHostException e) {
			return 0;
		}
		AMIPAPI.host = host;
		AMIPAPI.port = port;
		AMIPAPI.timeout = timeout;
		AMIPAPI.dsec = dsec;
		disabledUntil = 0;
		return 1;
	}

	/**
	 * Forgets the player's address
	 */
	public static synchronized void uninit_client() {
		host = null;
	}

	/**
	 * Executes a command on the player
	 *
	 * @param cmd the command
	 * @return an error code
	 */
	public static int exec(String cmd) {
		return request("exec " + cmd, new ArrayList());
	}

	/**
	 * Evaluates an expression on the player; the error code is left for {@link #get_last_error()}
	 *
	 * @param expr the expression
	 * @return the value, or null on error
	 */
	public static String eval(String expr) {
		return text("eval " + expr);
	}

	/**
	 * Formats a spec on the player; the error code is left for {@link #get_last_error()}
	 *
	 * @param spec the format spec
	 * @return the formatted text, or null on error
	 */
	public static String format(String spec) {
		return text("format " + spec);
	}

	/**
	 * Returns the error code of this thread's last eval or format
	 *
	 * @return an error code
	 */
	public static int get_last_error() {
		Integer res = (Integer) lastError.get();
		return res == null ? Errors.AC_ERR_NOERROR : res.intValue();
	}

	/**
	 * Checks whether the player answers at the given address
	 *
	 * @param host    hostname/address of the player
	 * @param port    port of the player
	 * @param timeout timeout in milliseconds for each socket operation
	 * @return whether the player answered
	 */
	public static boolean pingServer(String host, int port, int timeout) {
		try {
			return call(host, port, timeout, "ping", new ArrayList()) == Errors.AC_ERR_NOERROR;
		} catch(IOException e) {
			return false;
		}
	}

	/**
	 * Starts the local event server
	 *
	 * @param host the address to bind to
	 * @param port the port to bind to
	 * @return 0 when the bind fails, 1 otherwise
	 */
	public static synchronized int init_server(String host, int port) {
		final ServerSocket socket;
		try {
			socket = new ServerSocket(port, 50, InetAddress.getByName(host));
		} catch(IOException e) {
			return 0;
		}
		server = socket;
		Thread thread = serverThread = new Thread("event server") {
			public void run() {
				serve(socket);
			}
		};
		thread.setDaemon(true);
		thread.start();
		return 1;
	}

	/**
	 * Stops the local event server, and waits for its thread to end, as the port is let go only then
	 */
	public static void stop_server() {
		Thread thread;
		synchronized(AMIPAPI.class) {
			try {
				if(server != null) server.close();
			} catch(IOException e) {
			}
			server = null;
			thread = serverThread;
			serverThread = null;
		}
		if(thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Registers the local event server with the player
	 *
	 * @param host    the address the player sends the events to
	 * @param port    the port the player sends the events to
	 * @param timeout the player's timeout in milliseconds for each delivery
	 * @param flags   the mask of the event codes to send
	 * @param retries after how many failed deliveries in a row the player drops the registration
	 * @return an error code
	 */
	public static int add_event_listener(String host, int port, int timeout, int flags, int retries) {
		if(server == null) return Errors.AC_ERR_SERVERNOTRUNNING;
		return request("listen " + host + " " + port + " " + timeout + " " + flags + " " + retries, new ArrayList());
	}

	/**
	 * Unregisters the local event server from the player
	 *
	 * @param host the address the player sends the events to
	 * @param port the port the player sends the events to
	 * @return an error code
	 */
	public static int remove_event_listener(String host, int port) {
		return request("unlisten " + host + " " + port, new ArrayList());
	}

	/**
	 * Fetches the player's playlist, which {@link #get_plsize()} and {@link #get_title(int)} then read
	 *
	 * @return an error code
	 */
	public static int get_pl() {
		ArrayList titles = new ArrayList();
		int res = request("playlist", titles);
		if(res == Errors.AC_ERR_NOERROR) playlist = titles;
		return res;
	}

	/**
	 * Returns the size of the playlist fetched by {@link #get_pl()}
	 *
	 * @return the playlist size
	 */
	public static int get_plsize() {
		return playlist.size();
	}

	/**
	 * Returns a title of the playlist fetched by {@link #get_pl()}
	 *
	 * @param i the index of the entry, from 0
	 * @return the title
	 */
	public static String get_title(int i) {
		return (String) playlist.get(i);
	}

	/**
	 * Sends a request whose answer is one line of text, and keeps its error code for this thread
	 */
	private static String text(String line) {
		ArrayList answer = new ArrayList();
		int res = request(line, answer);
		lastError.set(Integer.valueOf(res));
		return res != Errors.AC_ERR_NOERROR || answer.isEmpty() ? null : (String) answer.get(0);
	}

	/**
	 * Sends a request to the player set by init_client, adding the answer's text lines to answer
	 */
	private static int request(String line, ArrayList answer) {
		String host;
		int port, timeout;
		synchronized(AMIPAPI.class) {
			if(AMIPAPI.host == null) return Errors.AC_ERR_CLIENTISNULL;
			if(System.currentTimeMillis() < disabledUntil) return Errors.AC_ERR_CONNECTIONFAILED;
			host = AMIPAPI.host;
			port = AMIPAPI.port;
			timeout = AMIPAPI.timeout;
		}
		try {
			return call(host, port, timeout, line, answer);
		} catch(IOException e) {
			synchronized(AMIPAPI.class) {
				disabledUntil = System.currentTimeMillis() + dsec * 1000L;
			}
			return Errors.AC_ERR_CONNECTIONFAILED;
		}
	}

	/**
	 * Sends one request line on a new connection and reads the error code and the text lines
	 */
	private static int call(String host, int port, int timeout, String line, ArrayList answer) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
			socket.setSoTimeout(timeout);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			out.write(line + "\n");
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String code = in.readLine();
			if(code == null) throw new IOException("no answer");
			for(String text = in.readLine(); text != null; text = in.readLine()) {
				answer.add(text);
			}
			return Integer.parseInt(code);
		} finally {
			socket.close();
		}
	}

	/**
	 * Hands each event and message that the player sends to the callbacks, in the order they come
	 */
	private static void serve(ServerSocket socket) {
		while(!socket.isClosed()) {
			String line;
			try {
				Socket s = socket.accept();
				try {
					line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
				} finally {
					s.close();
				}
			} catch(IOException e) {
				continue;
			}
			if(line == null) continue;
			if(line.startsWith("event ") && evtCallback != null) {
				evtCallback.process(Integer.parseInt(line.substring(6)));
			} else if(line.startsWith("msg ") && msgCallback != null) {
				msgCallback.process(line.substring(4));
			}
		}
	}
}
