/*
 * Groups the stock modules: price list, purchase prices, purchase stock and sale stock.
 */
package si.valrinia.next.mobile.common.old_logic.biro.valrinia.stock;

public interface IStock {

    IPriceList getPriceList();
    IPurchasePrices getPurchasePrices();
    IPurchaseStock getPurchaseStock();
    ISaleStock getSaleStock();

}
