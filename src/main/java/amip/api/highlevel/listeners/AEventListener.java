/*
 * Base for no-argument listeners; eventReceived carries no event data.
 */
package amip.api.highlevel.listeners;

import java.util.EventListener;

public interface AEventListener extends EventListener {
	public void eventReceived();
}
