/*
 * Listener type that Utils pairs with the AC_EVT_TIMER code.
 */
package amip.api.highlevel.listeners;

public interface TimerEventListener extends AEventListener {}
