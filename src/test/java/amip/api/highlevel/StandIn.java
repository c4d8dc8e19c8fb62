package amip.api.highlevel;

import amip.api.highlevel.exceptions.GeneralClientException;
import amip.api.highlevel.listeners.AEventListener;
import amip.api.wrapper.AMIPAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Starts the stand-in player with its README command on a free port, starts the local event
 * server and inits the client for it, and keeps what the player logs
 */
class StandIn {
	final int port = Server.findRandomPort();
	final List log = Collections.synchronizedList(new ArrayList());
	private final Process process;

	StandIn(String[] tracks) throws Exception {
		ArrayList command = new ArrayList(Arrays.asList(new String[] {
				System.getProperty("java.home") + "/bin/java", "stubs/StandInPlayer.java", "" + port }));
		command.addAll(Arrays.asList(tracks));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		Thread reader = new Thread() {
			public void run() {
				try {
					for(String line = out.readLine(); line != null; line = out.readLine()) {
						log.add(line);
					}
				} catch(IOException e) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		for(int i = 0; i < 300 && !AMIPAPI.pingServer("127.0.0.1", port, 1000); i++) {
			Thread.sleep(100);
		}
		Server.getInstance().start("127.0.0.1", Server.findFreeLocalPort());
		Client.getInstance().init("127.0.0.1", port);
	}

	/**
	 * Waits up to 5 seconds for the list to hold the item
	 */
	static boolean await(List list, Object item) throws InterruptedException {
		for(int i = 0; i < 50 && !list.contains(item); i++) {
			Thread.sleep(100);
		}
		return list.contains(item);
	}

	/**
	 * Returns a listener of the given type that adds the type to received on each event
	 */
	static AEventListener recorder(final Class type, final List received) {
		return (AEventListener) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if(method.getName().equals("eventReceived")) received.add(type);
				return method.getName().equals("equals") ? Boolean.valueOf(proxy == args[0]) : null;
			}
		});
	}

	void close() throws Exception {
		try {
			Server.getInstance().getEventListenersManager().removeAllEventListeners();
		} catch(GeneralClientException e) {
			// the player may have exited already
		}
		Server.getInstance().stop();
		Client.getInstance().uninit();
		process.destroy();
		process.waitFor();
	}
}
