/*
 * Listener type that Utils pairs with the AC_EVT_CHANGE code.
 */
package amip.api.highlevel.listeners;

public interface ChangeEventListener extends AEventListener {}
