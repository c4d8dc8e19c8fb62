/*
 * Listener for AC_EVT_MSG that, unlike AEventListener subtypes, receives message text.
 */
package amip.api.highlevel.listeners;

import java.util.EventListener;

public interface MessageEventListener extends EventListener {
	public void messageReceived(String message);
}
