/*
 * Event codes, each a distinct single bit from 0x1 to 0x200, so values combined with OR never
 * collide; Utils converts only single codes.
 */
package amip.api.wrapper.constants;

public class Events {
	
	public static final int AC_EVT_PLAY = 0x1;
	public static final int AC_EVT_PAUSE = 0x2;
	public static final int AC_EVT_STOP = 0x4;
	public static final int AC_EVT_START = 0x8;
	public static final int AC_EVT_EXIT = 0x10;
	public static final int AC_EVT_TIMER = 0x20;
	public static final int AC_EVT_MSG = 0x40;
	public static final int AC_EVT_CHANGE = 0x80;
	public static final int AC_EVT_PLCHANGE = 0x100;
	public static final int AC_EVT_PLREADY = 0x200;
}
