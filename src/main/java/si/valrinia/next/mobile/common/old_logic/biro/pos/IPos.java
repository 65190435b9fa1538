/*
 * Hands out IOpenOrders, ISales and IZAccounts, each of which exposes a callback-based Load.
 */
package si.valrinia.next.mobile.common.old_logic.biro.pos;

public interface IPos {
    IOpenOrders getOpenOrders();

    ISales getSales();

    IZAccounts getZAccounts();
}
