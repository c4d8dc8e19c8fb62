/*
 * Checked base type of every exception Utils.errorToException can throw.
 */
package amip.api.highlevel.exceptions;

public class GeneralClientException extends Exception {}
