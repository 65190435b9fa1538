/*
 * Groups the business modules: current account transactions, received invoices and sales invoices.
 */
package si.valrinia.next.mobile.common.old_logic.biro.valrinia.business;

public interface IBusiness {

    ICurrentAccountTransactions getCurrentAccountTransactions();
    IReceivedInvoices getReceivedInvoices();
    ISalesInvoices getSalesInvoices();

}
