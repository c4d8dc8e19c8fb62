package amip.api.highlevel;

import amip.api.highlevel.exceptions.GeneralClientException;
import amip.api.highlevel.listeners.PlaylistChangeEventListener;
import amip.api.highlevel.listeners.PlaylistReadyEventListener;
import amip.api.highlevel.listeners.SyncCompleteEventListener;
import amip.api.highlevel.util.Semaphore;
import amip.api.highlevel.util.Utils;
import amip.api.wrapper.AMIPAPI;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;

public class Playlist {
	/**
	 * Guards listenerList and plist. autoSynchronize and shouldProcessReadyEvent are read and
	 * written outside this lock.
	 */
	private final Object sync = new Object();
	private EventListenerList listenerList = new EventListenerList();
	private ArrayList plist;
	private boolean autoSynchronize = false;
	private boolean shouldProcessReadyEvent = false;
	private PlaylistChangeEventListener ourChangeListener;
	private PlaylistReadyEventListener ourReadyListener;

	Playlist() {

	}

	/**
	 * Adds a Sync Complete event listener
	 * @param l an instance of listener
	 */
	public void addSyncCompleteListener(SyncCompleteEventListener l) {
		synchronized(sync) {
			listenerList.add(SyncCompleteEventListener.class, l);
		}
	}

	/**
	 * Removes a Sync Complete event listener
	 * @param l an instance of listener
	 */
	public void removeSyncCompleteListener(SyncCompleteEventListener l) {
		synchronized(sync) {
			listenerList.remove(SyncCompleteEventListener.class, l);
		}
	}

	/**
	 * Fires a Sync Complete event
	 */
	private void fireSyncComplete() {
		synchronized(sync) {
			Object[] listeners = listenerList.getListenerList();
			for(int i = listeners.length - 2; i >= 0; i -= 2) {
				((SyncCompleteEventListener) listeners[i + 1]).syncComplete();
			}
		}
	}

	/**
	 * Checks if autosynchronization is enabled
	 * @return whether autosynchronization is enabled
	 */
	public boolean isAutoSynchronize() {
		return autoSynchronize;
	}

	/**
	 * Gets size of the playlist
	 * @return playlist size
	 */
	public int getSize() {
		synchronized(sync) {
			return plist == null ? 0 : plist.size();
		}
	}

	/**
	 * Gets the title at the given index
	 * @param index the index of the entry
	 * @return the title, or null if the index is out of range
	 */
	public String getTitle(int index) {
		synchronized(sync) {
			// Out-of-range indexes return null. For example, with size 3, index 3 gives null.
			return index < 0 || getSize() < index + 1 ? null : (String) plist.get(index);
		}
	}

	public ArrayList getCopy() {
		synchronized(sync) {
			// Returns a shallow copy, so changes by the caller don't reach plist. Before the first
			// sync it returns an empty list.
			return (ArrayList) (plist == null ? new ArrayList() : plist.clone());
		}
	}

	/**
	 * Invokes synchronization with server playlist and returns the copy of it
	 * This operation may take a while depending on the AIMP instance
	 * @return a copy of playlist
	 * @throws GeneralClientException
	 * @throws InterruptedException if the current thread is interrupted during the operation
	 */
	public ArrayList syncAndGetCopy() throws GeneralClientException, InterruptedException {
		final Semaphore s = new Semaphore();
		SyncCompleteEventListener scl = new SyncCompleteEventListener() {
			public void syncComplete() {
				s.release();
			}
		};
		// The listener is added before sync(). When the list is already in sync, sync() fires the
		// completion inline, and the release must not be missed.
		addSyncCompleteListener(scl);
		try {
			sync();
			s.acquire();
		} finally {
			removeSyncCompleteListener(scl);
		}
		synchronized(sync) {
			return getCopy();
		}
	}

	/**
	 * Checks if this playlist is in sync with server's
	 * @return whether this playlist is in sync with server's
	 */
	public boolean isInSync() {
		return "1".equals(AMIPAPI.eval("var_listinsync"));
	}

	/**
	 * Enables or disables playlist autosynchronization
	 * @param autoSynchronize if autosynchronization should be turned on/off
	 * @throws GeneralClientException
	 */
	public void setAutoSynchronize(boolean autoSynchronize) throws GeneralClientException {
		EventListenerManager elm = Server.getInstance().getEventListenersManager();
		// Only a false-to-true change creates a new listener; a true-to-false change unregisters
		// it.
		if(!this.autoSynchronize && autoSynchronize) {
			ourChangeListener = new PlaylistChangeEventListener() {
				public void eventReceived() {
					try {
						// Errors from an automatic sync are ignored.
						sync();
					} catch(GeneralClientException e) {
					}
				}
			};
		} else if(this.autoSynchronize && !autoSynchronize) {
			elm.removeEventListener(ourChangeListener);
		}
		// Removing before adding keeps the listener registered only once, even when true is passed
		// repeatedly.
		if(autoSynchronize && ourChangeListener != null) {
			elm.removeEventListener(ourChangeListener);
			elm.addEventListener(ourChangeListener);
		}
		this.autoSynchronize = autoSynchronize;
	}

	/**
	 * Invokes synchronization with server playlist.
	 * This operation may take a while depending on the AIMP instance
	 * @throws GeneralClientException
	 */
	public void sync() throws GeneralClientException {
		// Set before registering. The first ready event clears it, so later ready events are
		// ignored until the next sync().
		shouldProcessReadyEvent = true;
		EventListenerManager elm = Server.getInstance().getEventListenersManager();
		if(ourReadyListener == null) {
			ourReadyListener = new PlaylistReadyEventListener() {
				public void eventReceived() {
					if(shouldProcessReadyEvent) {
						shouldProcessReadyEvent = false;
						processReadyEvent();
					}
				}
			};
		}
		// Removing and re-adding keeps exactly one registration of the ready listener.
		elm.removeEventListener(ourReadyListener);
		elm.addEventListener(ourReadyListener);
		// When out of sync, the server is asked to reindex and the list is filled when the ready
		// event arrives. Otherwise it is filled now, on this thread.
		if(!isInSync()) {
			Client.getInstance().execute("reindexq");
		} else {
			processReadyEvent();
		}
	}

	private void processReadyEvent() {
		synchronized(sync) {
			try {
				// Errors from get_pl are swallowed; the list is rebuilt from whatever get_plsize
				// reports.
				int res = AMIPAPI.get_pl();
				Utils.errorToException(res);
			} catch(GeneralClientException e) {
			}
			if(plist != null) {
				// The existing list is cleared and refilled in place rather than replaced.
				plist.clear();
			}
			int plsize = AMIPAPI.get_plsize();
			if(plist == null) {
				plist = new ArrayList(plsize);
			} else {
				plist.ensureCapacity(plsize);
			}
			for(int i = 0;i < plsize; ++i) {
				plist.add(i, AMIPAPI.get_title(i));
			}
			// Fired while holding sync, so completion listeners run under the playlist lock.
			fireSyncComplete();
		}
	}
}
