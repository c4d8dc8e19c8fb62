/*
 * Thrown by Utils.errorToException for the AC_ERR_CONNECTIONFAILED error code.
 */
package amip.api.highlevel.exceptions;

public class ConnectionFailedException extends GeneralClientException {}
