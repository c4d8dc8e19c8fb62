package amip.api.highlevel.exceptions;

//thrown when client initialization fails:
public class ClientInitializationFailedException extends Exception {}
