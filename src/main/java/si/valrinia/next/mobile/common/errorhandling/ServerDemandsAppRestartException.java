package si.valrinia.next.mobile.common.errorhandling;

/**
 * Server zahteva, da se aplikacija ponovno zažene.
 */

public class ServerDemandsAppRestartException extends java.lang.Throwable {}
