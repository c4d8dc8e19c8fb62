package amip.api.highlevel;

import amip.api.highlevel.exceptions.GeneralClientException;
import amip.api.highlevel.listeners.AEventListener;
import amip.api.highlevel.listeners.MessageEventListener;
import amip.api.highlevel.util.AEventListenerList;
import amip.api.highlevel.util.Utils;
import amip.api.wrapper.AMIPAPI;
import amip.api.wrapper.callbacks.EventCallback;
import amip.api.wrapper.callbacks.MessageCallback;

import java.util.EventListener;

/**
 * Adds several AMIP API events and allows appropriate listeners to be attached, for a full list of events
 * consult AIMP API Developer Documentation
 *
 */
public class EventListenerManager {

	/**
	 * getListenerList() is read as alternating class and listener entries, which is why every loop
	 * steps by 2.
	 */
	private AEventListenerList listenerList;
	private int timeout;
	private int retries;

	EventListenerManager() {
		listenerList = new AEventListenerList();
		// timeout and retries are only stored and returned here.
		timeout = 5000;
		retries = 5;
	}

	/**
	 * Returns count of all the event listeners
	 * @return count of all registered event listeners
	 */
	public int getListenerCount() {
		return listenerList.getListenerCount();
	}

	/**
	 * Adds the specified event listener
	 *
	 * @param l an instance of the event listener to register
	 * @throws GeneralClientException
	 */
	public void addEventListener(final AEventListener l) throws GeneralClientException {
		// The class must directly implement at least one interface. The first one declared is the
		// key that fireEvent(Class) matches against.
		Class aClass = l.getClass().getInterfaces()[0];
		// The native callback is installed once, on the first listener; later adds reuse it.
		if(AMIPAPI.evtCallback == null) {
			AMIPAPI.setEvtCallback(new EventCallback() {
				public void process(int mode) {
					fireEvent(mode);
				}
			});
		}
		listenerList.addListener(aClass, l);
	}

	/**
	 * Removes the specified event listener
	 *
	 * @param l an instance of the event listener to remove
	 * @throws GeneralClientException
	 */
	public void removeEventListener(AEventListener l) throws GeneralClientException {
		listenerList.removeListener(l.getClass().getInterfaces()[0], l);
	}

	/**
	 * Adds the specified message event listener
	 *
	 * @param l an instance of the message event listener to register
	 * @throws GeneralClientException
	 */
	public void addMessageEventListener(final MessageEventListener l) throws GeneralClientException {
		if(AMIPAPI.msgCallback == null) {
			AMIPAPI.setMsgCallback(new MessageCallback() {
				public void process(String message) {
					fireMessageEvent(message);
				}
			});
		}
		listenerList.addListener(MessageEventListener.class, l);
	}

	/**
	 * Removes the specified message event listener
	 *
	 * @param l an instance of the event listener to remove
	 * @throws GeneralClientException
	 */
	public void removeMessageEventListener(MessageEventListener l) throws GeneralClientException {
		listenerList.removeListener(MessageEventListener.class, l);
	}

	/**
	 * Removes all event listeners including message event listeners
	 *
	 * @throws GeneralClientException
	 */
	public void removeAllEventListeners() throws GeneralClientException {
		// With nothing registered, this returns without contacting the server.
		if(getListenerCount() <= 0) return;
		// The server call comes first, but its error is thrown only after the local list is
		// emptied. The list therefore ends empty even on failure.
		int res = AMIPAPI.remove_event_listener(Server.getInstance().getExternalAddress(),Server.getInstance().getPort());
		Object[] listeners = listenerList.getListenerList();
		// Walking backwards means removing a pair never shifts pairs not yet visited.
		for(int i = listeners.length - 2; i >= 0; i -= 2) {
			listenerList.remove((Class) listeners[i], (EventListener) listeners[i + 1]);
		}
		listenerList.setMode(0);
        assert listenerList.getListenerCount() == 0;
		Utils.errorToException(res);
	}

	/**
	 * Fires a message event
	 *
	 * @param msg a raw message
	 */
	public void fireMessageEvent(String msg) {
		Object[] listeners = listenerList.getListenerList();
		// Listeners are called in reverse order, so the most recently added one receives the
		// message first.
		for(int i = listeners.length - 2; i >= 0; i -= 2) {
			if(listeners[i] == MessageEventListener.class) {
				((MessageEventListener) listeners[i + 1]).messageReceived(msg);
			}
		}
	}

	/**
	 * Fires an event
	 *
	 * @param code an event code number, as defined by the AMIP API
	 */
	public void fireEvent(int code) {
		Class eventClass = Utils.eventCodeToClass(code);
		fireEvent(eventClass);
	}

	/**
	 * Fires an event specified by its class
	 *
	 * @param eventClass an event class to be fired
	 */
	public void fireEvent(Class eventClass) {
		// Codes that Utils.eventCodeToClass maps to null are dropped silently.
		if(eventClass == null) return;
		Object[] listeners = listenerList.getListenerList();
		for(int i = listeners.length - 2; i >= 0; i -= 2) {
			// Identity comparison against the key stored at add time; listeners stored under
			// another class are skipped.
			if(listeners[i] == eventClass) {
				((AEventListener) listeners[i + 1]).eventReceived();
			}
		}
	}

	/**
	 * Gets server's timeout
	 *
	 * @return server's timeout in milliseconds
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Sets server's timeout in milliseconds
	 *
	 * @param timeout server's timeout in milliseconds
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Gets the amount of retries
	 *
	 * @return retries amount
	 */
	public int getRetries() {
		return retries;
	}

	/**
	 * Sets server's retries amount
	 *
	 * @param retries retries amount
	 */
	public void setRetries(int retries) {
		this.retries = retries;
	}
}
