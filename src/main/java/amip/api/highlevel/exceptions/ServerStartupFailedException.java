/*
 * Checked exception extending Exception directly, outside the GeneralClientException hierarchy.
 */
package amip.api.highlevel.exceptions;

public class ServerStartupFailedException extends Exception {}
