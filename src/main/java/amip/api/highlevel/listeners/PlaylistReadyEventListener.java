/*
 * Listener type that Utils pairs with the AC_EVT_PLREADY code.
 */
package amip.api.highlevel.listeners;

public interface PlaylistReadyEventListener extends AEventListener {}
