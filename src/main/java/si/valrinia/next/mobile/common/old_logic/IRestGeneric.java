/*
 * Generic resource operations list, delete, load and save, each returning nothing and delivering
 * its result through a callback. Every operation has a shorter overload without the parameter map.
 */
package si.valrinia.next.mobile.common.old_logic;

import java.util.Map;

import si.valrinia.next.mobile.common.misc.ICallbackJson;
import si.valrinia.next.mobile.common.misc.ICallbackStream;
import si.valrinia.next.mobile.common.misc.structs.SListRequest;

public interface IRestGeneric {

    void List(SListRequest objListRequest, Map<String, String> mapParams, final ICallbackJson objCallback);
    void List(SListRequest objListRequest, final ICallbackJson objCallback);
    void Delete(Object objId, Map<String, String> mapParams, final ICallbackJson objCallback);
    void Delete(Object objId, final ICallbackJson objCallback);
    void Load(Object objId, Map<String, String> mapParams, final ICallbackJson objCallback);
    void Load(Object objId, final ICallbackJson objCallback);
    /**
     * Load also exists with a stream callback, for content passed on as a stream rather than as
     * JSON.
     */
    void Load(Object objId, Map<String, String> mapParams, final ICallbackStream objCallback);
    void Load(Object objId, final ICallbackStream objCallback);
    /**
     * Save takes an optional statement object and an optional parameter map; the shortest form
     * takes only the id and the callback.
     */
    void Save(Object objId, Object objStatement, Map<String, String> mapParams, final ICallbackJson objCallback);
    void Save(Object objId, Object objStatement, final ICallbackJson objCallback);
    void Save(Object objId, Map<String, String> mapParams, final ICallbackJson objCallback);
    void Save(Object objId, final ICallbackJson objCallback);
    

}
