/*
 * Standalone listener with syncComplete; Utils maps no event code to it.
 */
package amip.api.highlevel.listeners;

import java.util.EventListener;

public interface SyncCompleteEventListener extends EventListener {
	public void syncComplete();
}
