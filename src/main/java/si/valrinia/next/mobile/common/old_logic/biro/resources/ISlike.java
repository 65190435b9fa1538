/*
 * Extends IRestGeneric with seven operations that each take a tag object: the two Load methods
 * that return streams take an ICallbackStream, and the other five take an ICallbackJson.
 */
package si.valrinia.next.mobile.common.old_logic.biro.resources;

import si.valrinia.next.mobile.common.misc.ICallbackJson;
import si.valrinia.next.mobile.common.misc.ICallbackStream;
import si.valrinia.next.mobile.common.old_logic.IRestGeneric;

public interface ISlike extends IRestGeneric {
    /**
     * Callers must pass an ICallbackStream here and to LoadImageByOznakaIndex, not the
     * ICallbackJson used by the rest.
     */
    void LoadByOznaka(Object tag, ICallbackStream callback);

    void LoadImageByOznakaIndex(Object tag, ICallbackStream callback);

    void LoadNumberByOznaka(Object tag, ICallbackJson callback);

    void Exists(Object tag, ICallbackJson callback);

    void FixOznakaSlike(Object tag, ICallbackJson callback);

    void DeleteByOznaka(Object tag, ICallbackJson callback);

    /**
     * Unlike DeleteByOznaka, this delete is named after RecNo, the int key that SSlike also
     * carries.
     */
    void DeleteImageByRecNo(Object tag, ICallbackJson callback);
}
