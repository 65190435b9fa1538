/*
 * Adds ListByParent to IRestGeneric. Both overloads take an SListRequest and an ICallbackJson, and
 * one also takes a map of path parameters. Unlike the Load methods of sibling interfaces,
 * ListByParent takes an SListRequest and not an Object tag.
 */
package si.valrinia.next.mobile.common.old_logic.security;

import java.util.Map;

import si.valrinia.next.mobile.common.misc.ICallbackJson;
import si.valrinia.next.mobile.common.misc.structs.SListRequest;
import si.valrinia.next.mobile.common.old_logic.IRestGeneric;

public interface INavigation extends IRestGeneric {
    void ListByParent(SListRequest listRequest, Map<String, String> pathParams, ICallbackJson callback);

    void ListByParent(SListRequest listRequest, ICallbackJson callback);
}
