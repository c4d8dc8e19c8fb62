package amip.api.highlevel.util;

import amip.api.highlevel.EventListenerManager;
import amip.api.highlevel.Server;
import amip.api.highlevel.exceptions.GeneralClientException;
import amip.api.wrapper.AMIPAPI;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * An EventListenerList that keeps the player's registration of the local event server in step with
 * the event codes that its listeners are for
 */
public class AEventListenerList extends EventListenerList {

	/**
	 * The mask of the event codes that the player sends to the local event server
	 */
	private int mode = 0;

	/**
	 * Adds a listener, registering its event code with the player first
	 *
	 * @param t the listener interface, which gives the event code
	 * @param l the listener to add
	 * @throws GeneralClientException
	 */
	public synchronized void addListener(Class t, EventListener l) throws GeneralClientException {
		int code = Utils.eventClassToCode(t);
		register(code == -1 ? mode : mode | code);
		add(t, l);
	}

	/**
	 * Removes a listener, dropping from the player's registration the event codes no listener is
	 * left for
	 *
	 * @param t the listener interface the listener was added under
	 * @param l the listener to remove
	 * @throws GeneralClientException
	 */
	public synchronized void removeListener(Class t, EventListener l) throws GeneralClientException {
		remove(t, l);
		int newMode = 0;
		Object[] listeners = getListenerList();
		for(int i = 0; i < listeners.length; i += 2) {
			int code = Utils.eventClassToCode((Class) listeners[i]);
			if(code != -1) newMode |= code;
		}
		register(newMode);
	}

	/**
	 * Sets the mask without contacting the player
	 *
	 * @param mode the mask of the event codes the player sends
	 */
	public synchronized void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Registers the local event server with the player for the given mask, or unregisters it when
	 * the mask is 0
	 */
	private void register(int newMode) throws GeneralClientException {
		if(newMode == mode) return;
		Server server = Server.getInstance();
		int res;
		if(newMode == 0) {
			res = AMIPAPI.remove_event_listener(server.getExternalAddress(), server.getPort());
		} else {
			EventListenerManager manager = server.getEventListenersManager();
			res = AMIPAPI.add_event_listener(server.getExternalAddress(), server.getPort(),
					manager.getTimeout(), newMode, manager.getRetries());
		}
		Utils.errorToException(res);
		mode = newMode;
	}
}
