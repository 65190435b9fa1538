package si.valrinia.next.mobile.common.errorhandling;

/**
 * Strežnik je zahteval ponovno odpiranje seje.
 */
public class SessionRestartedException extends java.lang.Throwable
{ }
