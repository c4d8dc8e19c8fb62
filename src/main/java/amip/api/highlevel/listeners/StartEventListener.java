/*
 * Listener type that Utils pairs with the AC_EVT_START code.
 */
package amip.api.highlevel.listeners;

public interface StartEventListener extends AEventListener {}
