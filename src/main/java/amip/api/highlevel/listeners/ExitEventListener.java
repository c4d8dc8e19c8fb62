/*
 * Listener type that Utils pairs with the AC_EVT_EXIT code.
 */
package amip.api.highlevel.listeners;

public interface ExitEventListener extends AEventListener {}
