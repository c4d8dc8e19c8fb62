/*
 * The stand-in player: a plain replacement, for the tests and the example, of the media player
 * that the library remote-controls. It is not the player; it keeps a small playing state and
 * computes every answer from it. Start it with
 *
 *     java stubs/StandInPlayer.java PORT TITLE=SECONDS...
 *
 * It listens on 127.0.0.1:PORT (60333 by default) for the library's line protocol: one connection
 * per request, one request line answered by a code line (0 taken, 2 refused) and any text lines.
 * It sends each registered listener its events, one connection each, as "event CODE" or
 * "msg TEXT". Lines typed on its console are taken as commands.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInPlayer {
	static final int PLAY = 0x1, PAUSE = 0x2, STOP = 0x4, START = 0x8, EXIT = 0x10, TIMER = 0x20,
			MSG = 0x40, CHANGE = 0x80, PLCHANGE = 0x100, PLREADY = 0x200;
	static final int STOPPED = 0, PLAYING = 1, PAUSED = 3;
	static final String[] PRESETS = { "var_title", "var_pos. var_title (var_sl s)" };
	static final String[] HELP = { "control play|pause|stop|>|<|vol N|vup|vdwn|ff|rew|minimize|restore",
			"play N, jumptotime N, setshuffle on|off, setrepeat on|off, options, search, help",
			"setvar NAME VALUE, config save|load, cfgdump, reindexq, add TITLE=SECONDS, exit" };

	final List<String> titles = new ArrayList<>();
	final List<Integer> lengths = new ArrayList<>();
	int pos, status = STOPPED, time, volume = 50;
	boolean shuffle, repeat, inSync, exiting;
	Map<String, String> options = new TreeMap<>();
	Map<String, String> saved;
	final Map<String, Listener> listeners = new LinkedHashMap<>();
	final ExecutorService delivery = Executors.newSingleThreadExecutor();
	final Random random = new Random();

	/** A registered listener: where to send, which events, and how patiently */
	static class Listener {
		String host;
		int port, timeout, mask, retries, failures;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 60333;
		final StandInPlayer player = new StandInPlayer();
		for (int i = 1; i < args.length; i++) {
			player.add(args[i]);
		}
		player.options.put("cmdstr", "player: ");
		player.options.put("disabletransports", "0");
		player.saved = new TreeMap<>(player.options);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("stand-in player on 127.0.0.1:" + port + " with " + player.titles.size() + " tracks");
		daemon(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					player.request("exec " + line);
					player.quitIfExiting();
				}
			} catch (IOException e) {
			}
		});
		daemon(() -> {
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				player.tick();
			}
		});
		while (true) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(5000);
				String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
				String answer = line == null ? null : player.request(line);
				Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
				out.write(answer == null ? "2\n" : "0\n" + answer);
				out.flush();
			} catch (IOException e) {
			}
			player.quitIfExiting();
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** Takes one request line; returns the answer's text lines, or null when it is refused */
	synchronized String request(String line) {
		System.out.println(line);
		String[] w = line.split(" ", 2);
		String arg = w.length > 1 ? w[1] : "";
		try {
			switch (w[0]) {
			case "ping":
				return "";
			case "exec":
				command(arg);
				return "";
			case "eval":
				return eval(arg) + "\n";
			case "format":
				return format(arg) + "\n";
			case "listen":
				String[] a = arg.split(" ");
				Listener l = listeners.computeIfAbsent(a[0] + " " + a[1], k -> new Listener());
				l.host = a[0];
				l.port = Integer.parseInt(a[1]);
				l.timeout = Integer.parseInt(a[2]);
				l.mask = Integer.parseInt(a[3]);
				l.retries = Integer.parseInt(a[4]);
				l.failures = 0;
				return "";
			case "unlisten":
				listeners.remove(arg);
				return "";
			case "playlist":
				StringBuilder b = new StringBuilder();
				for (String title : titles) {
					b.append(title).append('\n');
				}
				return b.toString();
			}
		} catch (RuntimeException e) {
		}
		System.out.println("refused: " + line);
		return null;
	}

	void command(String cmd) {
		String[] w = cmd.split(" ", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "control":
			control(arg);
			break;
		case "play":
			go(Integer.parseInt(arg) - 1, true);
			break;
		case "jumptotime":
			jump(Integer.parseInt(arg));
			break;
		case "setshuffle":
			shuffle = onOff(arg);
			break;
		case "setrepeat":
			repeat = onOff(arg);
			break;
		case "options":
		case "search":
			break; // windows of the player: nothing to show here
		case "help":
			for (String line : HELP) {
				message(line);
			}
			break;
		case "setvar":
			int sp = arg.indexOf(' ');
			options.put(sp < 0 ? arg : arg.substring(0, sp), sp < 0 ? "" : arg.substring(sp + 1));
			break;
		case "config":
			if (arg.equals("save")) {
				saved = new TreeMap<>(options);
			} else if (arg.equals("load")) {
				options = new TreeMap<>(saved);
			} else {
				throw new IllegalArgumentException(cmd);
			}
			break;
		case "cfgdump":
			for (Map.Entry<String, String> e : options.entrySet()) {
				message(">" + e.getKey() + ":string: " + e.getValue() + ";");
			}
			message(">=DUMP_END=");
			break;
		case "reindexq":
			inSync = true;
			event(PLREADY);
			break;
		case "add":
			add(arg);
			break;
		case "exit":
			event(EXIT);
			exiting = true;
			break;
		default:
			throw new IllegalArgumentException(cmd);
		}
	}

	void control(String arg) {
		if (arg.startsWith("vol ")) {
			volume = Math.max(0, Math.min(100, Integer.parseInt(arg.substring(4))));
			return;
		}
		switch (arg) {
		case "play":
			if (status == PAUSED) {
				status = PLAYING;
				event(PLAY);
			} else {
				go(pos, true);
			}
			break;
		case "pause":
			if (status == PLAYING) {
				status = PAUSED;
				event(PAUSE);
			}
			break;
		case "stop":
			status = STOPPED;
			time = 0;
			event(STOP);
			break;
		case ">":
			go(step(1), status == PLAYING);
			break;
		case "<":
			go(step(-1), status == PLAYING);
			break;
		case "vup":
			volume = Math.min(100, volume + 5);
			break;
		case "vdwn":
			volume = Math.max(0, volume - 5);
			break;
		case "ff":
			jump(time + 5);
			break;
		case "rew":
			jump(time - 5);
			break;
		case "minimize":
		case "restore":
			break; // the player's window: nothing to show here
		default:
			throw new IllegalArgumentException(arg);
		}
	}

	static boolean onOff(String arg) {
		if (!arg.equals("on") && !arg.equals("off")) {
			throw new IllegalArgumentException(arg);
		}
		return arg.equals("on");
	}

	/** Moves to track i, and starts it when play is set */
	void go(int i, boolean play) {
		if (i < 0 || i >= titles.size()) {
			throw new IllegalArgumentException("no track " + (i + 1));
		}
		if (i != pos) {
			pos = i;
			event(CHANGE);
		}
		time = 0;
		if (play) {
			if (status != PLAYING) {
				status = PLAYING;
				event(PLAY);
			}
			event(START);
			message("playing " + titles.get(pos));
		}
	}

	int step(int direction) {
		return shuffle ? random.nextInt(titles.size()) : Math.floorMod(pos + direction, titles.size());
	}

	void jump(int t) {
		time = Math.max(0, Math.min(t, lengths.get(pos)));
	}

	void add(String spec) {
		int eq = spec.lastIndexOf('=');
		String title = spec.substring(0, eq);
		int length = Integer.parseInt(spec.substring(eq + 1));
		titles.add(title);
		lengths.add(length);
		inSync = false;
		event(PLCHANGE);
	}

	/** Advances the play time by a second while playing; at the end of a track goes on or stops */
	synchronized void tick() {
		if (status != PLAYING) {
			return;
		}
		time++;
		event(TIMER);
		if (time < lengths.get(pos)) {
			return;
		}
		if (!repeat && !shuffle && pos == titles.size() - 1) {
			status = STOPPED;
			time = 0;
			event(STOP);
		} else {
			go(step(1), true);
		}
	}

	String eval(String expr) {
		String name = expr.substring(4);
		if (expr.startsWith("var_")) {
			return var(name);
		} else if (expr.startsWith("cfg_") && options.containsKey(name)) {
			return options.get(name);
		} else if (expr.startsWith("formatpreset ")) {
			return format(PRESETS[Integer.parseInt(expr.substring(13))]);
		}
		throw new IllegalArgumentException(expr);
	}

	String var(String name) {
		boolean empty = titles.isEmpty();
		switch (name) {
		case "stat":
			return "" + status;
		case "pos":
			return "" + (empty ? 0 : pos + 1);
		case "sl":
			return "" + (empty ? 0 : lengths.get(pos));
		case "title":
			return empty ? "" : titles.get(pos);
		case "time":
			return "" + time;
		case "vol":
			return "" + volume;
		case "ver":
			return "1.0";
		case "player":
			return "Stand-in player";
		case "pv":
			return "1.0";
		case "shuffle":
			return shuffle ? "on" : "off";
		case "repeat":
			return repeat ? "on" : "off";
		case "listinsync":
			return inSync ? "1" : "0";
		}
		throw new IllegalArgumentException("var_" + name);
	}

	/** Fills each var_NAME of the spec from the state */
	String format(String spec) {
		Matcher m = Pattern.compile("var_(\\w+)").matcher(spec);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(b, Matcher.quoteReplacement(var(m.group(1))));
		}
		return m.appendTail(b).toString();
	}

	void event(int code) {
		send(code, "event " + code);
	}

	void message(String text) {
		send(MSG, "msg " + options.get("cmdstr") + text);
	}

	/** Queues the line for each listener whose mask holds the code, in order */
	void send(int code, final String line) {
		for (final Listener l : listeners.values()) {
			if ((l.mask & code) != 0) {
				delivery.execute(() -> deliver(l, line));
			}
		}
	}

	void deliver(Listener l, String line) {
		String key = l.host + " " + l.port;
		synchronized (this) {
			if (listeners.get(key) != l) {
				return;
			}
		}
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(l.host, l.port), l.timeout);
			s.getOutputStream().write((line + "\n").getBytes("UTF-8"));
			synchronized (this) {
				l.failures = 0;
			}
		} catch (IOException e) {
			synchronized (this) {
				if (++l.failures >= l.retries && listeners.remove(key) != null) {
					System.out.println("dropped listener " + key);
				}
			}
		}
	}

	/** After "exit": sends what is queued, then ends */
	void quitIfExiting() {
		synchronized (this) {
			if (!exiting) {
				return;
			}
		}
		delivery.shutdown();
		try {
			delivery.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		System.exit(0);
	}
}
