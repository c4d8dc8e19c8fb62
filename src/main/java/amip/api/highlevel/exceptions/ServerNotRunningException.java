/*
 * Thrown by Utils.errorToException for the AC_ERR_SERVERNOTRUNNING error code.
 */
package amip.api.highlevel.exceptions;

public class ServerNotRunningException extends GeneralClientException {}
