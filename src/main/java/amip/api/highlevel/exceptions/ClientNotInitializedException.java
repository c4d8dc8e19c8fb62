/*
 * Thrown by Utils.errorToException for the AC_ERR_CLIENTISNULL error code.
 */
package amip.api.highlevel.exceptions;

public class ClientNotInitializedException extends GeneralClientException {}
