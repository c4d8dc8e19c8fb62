/*
 * Listener type that Utils pairs with the AC_EVT_PLAY code.
 */
package amip.api.highlevel.listeners;

public interface PlayEventListener extends AEventListener {}
