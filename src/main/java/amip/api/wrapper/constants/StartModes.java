/*
 * Four start-mode codes, plain consecutive integers 0 through 3, not bit flags.
 */
package amip.api.wrapper.constants;

public class StartModes {

	public static final int AC_START_ALL = 0;
	public static final int AC_START_CLIENT = 1;
	public static final int AC_START_SERVER = 2;
	public static final int AC_START_NONE = 3;
}
