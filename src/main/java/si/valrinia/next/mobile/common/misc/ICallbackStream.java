package si.valrinia.next.mobile.common.misc;

/**
 * Callback for calls that answer with a stream.
 */
public interface ICallbackStream {
}
