/*
 * Groups analysis modules and exposes only the financial analysis loader.
 */
package si.valrinia.next.mobile.common.old_logic.biro.valrinia.analyses;

public interface IAnalyses {

    IFinancialAnalysis getFinancialAnalysis();

}
