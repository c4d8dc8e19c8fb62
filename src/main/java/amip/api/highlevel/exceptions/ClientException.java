/*
 * Thrown by Utils.errorToException when the wrapper reports AC_ERR_EXCEPTION.
 */
package amip.api.highlevel.exceptions;

public class ClientException extends GeneralClientException {}
