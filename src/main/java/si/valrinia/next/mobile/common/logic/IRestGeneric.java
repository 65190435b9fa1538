/*
 * Declares save, load, delete and list operations that return nothing and report through
 * callbacks. Each operation has one overload with and one without a map of extra REST parameters.
 * Save can also take a parent key, and Load can answer through either a stream or a JSON callback.
 * List takes an SListRequest; how keys and data are serialized is left to implementations.
 */
package si.valrinia.next.mobile.common.logic;

import java.util.Map;

import si.valrinia.next.mobile.common.misc.ICallbackJson;
import si.valrinia.next.mobile.common.misc.ICallbackStream;
import si.valrinia.next.mobile.common.misc.structs.SListRequest;

public interface IRestGeneric {

    void Save(Object serialData, Map<String, String> restParameters, final ICallbackJson callbackJson);

    void Save(Object serialData, final ICallbackJson callbackJson);

    void Save(Object serialData, Object serialParentKey, Map<String, String> restParameters, final ICallbackJson callbackJson);

    void Save(Object serialData, Object serialParentKey, final ICallbackJson callbackJson);

    void Load(Object serialKey, Map<String, String> restParameters, final ICallbackStream callbackStream);

    void Load(Object serialKey, final ICallbackStream callbackStream);

    void Load(Object serialKey, Map<String, String> restParameters, final ICallbackJson callbackJson);

    void Load(Object serialKey, final ICallbackJson callbackJson);

    void Delete(Object serialKey, Map<String, String> restParameters, final ICallbackJson callbackJson);

    void Delete(Object serialKey, final ICallbackJson callbackJson);

    void List(SListRequest listRequest, Map<String, String> restParameters, final ICallbackJson callbackJson);

    void List(SListRequest listRequest, final ICallbackJson callbackJson);

}
