/*
 * Entry point for six security interfaces, from IApplication to IAuthentication, each obtained
 * through its own getter.
 */
package si.valrinia.next.mobile.common.old_logic.security;

public interface ISecurity {
    IApplication getApplication();

    ICompany getCompany();

    ICompanyYear getCompanyYear();

    IAccountOption getAccountOption();

    INavigation getNavigation();

    IAuthentication getAuthentication();
}
