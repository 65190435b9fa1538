/*
 * Loads current account transactions for a statement object and reports back through a JSON
 * callback.
 */
package si.valrinia.next.mobile.common.old_logic.biro.valrinia.business;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface ICurrentAccountTransactions {

    void Load(Object objStatement, ICallbackJson objCallback);

}
