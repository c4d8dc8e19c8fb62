/*
 * Wrapper error codes; Utils.errorToException returns on 0 and throws for 1 to 4.
 */
package amip.api.wrapper.constants;

public class Errors {

	public static final int AC_ERR_NOERROR = 0;
	public static final int AC_ERR_CLIENTISNULL = 1;
	public static final int AC_ERR_EXCEPTION = 2;
	public static final int AC_ERR_CONNECTIONFAILED = 3;
	public static final int AC_ERR_SERVERNOTRUNNING = 4;
}
