/*
 * Single-method interface, so a caller can pass a lambda that receives the untyped result.
 */
package si.valrinia.next.mobile.common.misc;

/**
 * Callback that receives the result of an asynchronous call.
 */
public interface ICallbackJson {
    void onComplete(Object result);
}
