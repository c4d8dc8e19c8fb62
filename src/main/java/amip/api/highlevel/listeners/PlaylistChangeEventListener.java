/*
 * Listener type that Utils pairs with the AC_EVT_PLCHANGE code.
 */
package amip.api.highlevel.listeners;

public interface PlaylistChangeEventListener extends AEventListener {}
