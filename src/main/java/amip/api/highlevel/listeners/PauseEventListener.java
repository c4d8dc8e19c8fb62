/*
 * Listener type that Utils pairs with the AC_EVT_PAUSE code.
 */
package amip.api.highlevel.listeners;

public interface PauseEventListener extends AEventListener {}
