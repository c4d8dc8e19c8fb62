/*
 * Listener type that Utils pairs with the AC_EVT_STOP code.
 */
package amip.api.highlevel.listeners;

public interface StopEventListener extends AEventListener {}
