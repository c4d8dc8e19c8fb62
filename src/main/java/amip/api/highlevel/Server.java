package amip.api.highlevel;

import amip.api.highlevel.exceptions.ServerStartupFailedException;
import amip.api.wrapper.AMIPAPI;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Represents the server object
 *
 */
public class Server {
	/**
	 * Lazily created shared instance, guarded by the synchronized createInstance and getInstance.
	 */
	private static Server ourInstance = null;
	private EventListenerManager ourEventListenerManager = null;
	private String bindAddress = "127.0.0.1";
	private String externalAddress = null;
	private boolean started = false;
	private int port = PORT_MIN;
	/**
	 * findFreePort tries PORT_MIN up to PORT_MAX - 1, that is 60334 to 60665; PORT_MAX itself is
	 * never tried.
	 */
	private static final int PORT_MIN = 60334;
	private static final int PORT_MAX = 60666;

	private Server() {
	}

	/**
	 * Starts the server
	 *
	 * @param bindAddress the address the server should bind to
	 * @param port        port which to bind the server to
	 */
	public void start(String bindAddress, int port) throws ServerStartupFailedException {
		this.bindAddress = bindAddress;
		this.port = port;
		start();
	}

	/**
	 * Starts the server. Binds to last set address and port
	 *
	 * @throws ServerStartupFailedException
	 */
	public void start() throws ServerStartupFailedException {
		// Only a zero result counts as failure. On failure, started keeps its previous value.
		int res = AMIPAPI.init_server(bindAddress, port);
		if(res == 0) {
			throw new ServerStartupFailedException();
		} else {
			started = true;
		}

	}

	/**
	 * Stops the server
	 */
	public void stop() {
		if(started) {
			AMIPAPI.stop_server();
		}
		started = false;
	}

	/**
	 * Creates the shared Server instance
	 */
	private static synchronized void createInstance() {
		if(ourInstance == null) {
			ourInstance = new Server();
		}
	}

	/**
	 * Returns a shared instance of the Server class
	 *
	 * @return a shared instance of Server
	 */
	public static synchronized Server getInstance() {
		if(ourInstance == null) {
			createInstance();
		}
		return ourInstance;
	}

	/**
	 * Returns a shared EventListenerManager instance used to process events and manage event listeners
	 *
	 * @return a shared EventListenerManager instance used to process events and manage event listeners
	 */
	public EventListenerManager getEventListenersManager() {
		// Created on first use, giving one manager for the shared Server.
		if(ourEventListenerManager == null) {
			ourEventListenerManager = new EventListenerManager();
		}
		return ourEventListenerManager;
	}

	public String getBindAddress() {
		return bindAddress;
	}

	public void setBindAddress(String bindAddress) {
		this.bindAddress = bindAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isStarted() {
		return started;
	}

	public String getExternalAddress() {
		if(externalAddress == null) {
			if(bindAddress.compareTo("0.0.0.0") == 0) return null;
			else return bindAddress;
		} else return externalAddress;
	}

	public void setExternalAddress(String externalAddress) {
		this.externalAddress = externalAddress;
	}

	/**
	 * Gets a free port in ({@link #PORT_MIN}-{@link #PORT_MAX}) range in between all the network interfaces available
	 * @return a free port to bind on all network interfaces or -1
	 */
	public static int findFreePort() {
		InetAddress[] interfaces = getNetworkInterfaces();
		return findFreePort(interfaces);
	}

	/**
	 * Gets a free port in ({@link #PORT_MIN}-{@link #PORT_MAX}) range on localhost interface
	 * @return a free port to bind on localhost  or -1
	 */
	public static int findFreeLocalPort() {
		try {
			return findFreePort(new InetAddress[] {
				InetAddress.getByName("127.0.0.1")
			});
		} catch(UnknownHostException e) {
			return -1;
		}
	}

	/**
	 * Gets a free port in ({@link #PORT_MIN}-{@link #PORT_MAX}) range on given network interface. If interface is 0.0.0.0, the method will
	 * bind on all network interfaces
	 * @param iface a network interface to bind on
	 * @return a free port to bind on given interface or -1
	 */
	public static int findFreePort(String iface) {
		if(iface.compareTo("0.0.0.0") == 0) return findFreePort();
		try {
			return findFreePort(new InetAddress[] { InetAddress.getByName(iface)
			});
		} catch(UnknownHostException e) {
			return -1;
		}
	}


	/**
	 * Gets a random port using java classes.
	 * May be faster than {@link #findFreePort()} but returned port may be invalid to bind to
	 * @return a free random port to bind to using java.net.ServerSocket(0) call or -1
	 */
	public static int findRandomPort() {
		ServerSocket socket = null;
		try {
			// Port 0 lets the system pick one. The socket is closed before returning, so the port
			// may be taken again before the caller binds, and it may lie outside
			// PORT_MIN-PORT_MAX.
			socket = new ServerSocket(0);
			return socket.getLocalPort();
		} catch(IOException e) {
			return -1;
		} finally {
			if(socket != null) {
				try {
					socket.close();
				} catch(IOException ignore) {
				}
			}
		}
	}

	/**
	 * Searches the range ({@link #PORT_MIN}-{@link #PORT_MAX}) and tries to bind on
	 * all the given interfaces
	 * @param interfaces an array of {@link InetAddress}es representing all the network interfaces
	 *                   to be tried
	 * @return a free port to bind on or -1
	 */
	private static int findFreePort(InetAddress[] interfaces) {
		// With an empty interfaces array nothing is bound, and PORT_MIN is returned untested.
		for(int i = PORT_MIN; i < PORT_MAX; ++i) {
			boolean failed = false;
			for(int j = 0; j < interfaces.length; ++j) {
				InetAddress ia = interfaces[j];
				ServerSocket socket = null;
				try {
					// A port is accepted only if it binds on every given address. The first
					// failure moves on to the next port, and each test socket is closed right
					// away.
					socket = new ServerSocket(i, 50, ia);
				} catch(IOException e) {
					failed = true;
					break;
				} finally {
					if(socket != null) {
						try {
							socket.close();
						} catch(IOException e) {
						}
					}
				}
			}
			if(!failed) return i;
		}
		return -1;
	}

	/**
	 * Gets the array of all available IPv4 interface addresses
	 * @return an array of {@link InetAddress}es representing all the network interfaces available
	 */
	private static InetAddress[] getNetworkInterfaces() {
		ArrayList ifaces = new ArrayList();
		try
		{
			for(Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements();)
			{
				NetworkInterface netif = (NetworkInterface)networkInterfaces.nextElement();
				Enumeration inetAddresses = netif.getInetAddresses();
				while(inetAddresses.hasMoreElements())
				{
					InetAddress inetAddress = (InetAddress)inetAddresses.nextElement();
					// Only IPv4 addresses are collected. A SocketException ends enumeration and
					// returns whatever was gathered so far, possibly nothing.
					if(inetAddress instanceof Inet4Address)
						ifaces.add(inetAddress);
				}

			}

		}
		catch(SocketException socketexception) { }
		return (InetAddress[])ifaces.toArray(new InetAddress[ifaces.size()]);
	}
}
