/*
 * Central session interface. It hands out one sub-interface per module: valrinia, hotelier, pos,
 * catalogue, work time and resources. It also holds the selection state, which is the application,
 * company and company year, together with the account options (rights) for the selected company
 * and for the selected year.
 */
package si.valrinia.next.mobile.common.old_logic.biro;

import si.valrinia.next.mobile.common.old_logic.biro.valrinia.IValrinia;
import si.valrinia.next.mobile.common.old_logic.biro.catalogue.ICatalogue;
import si.valrinia.next.mobile.common.old_logic.biro.hotelier.IHotelier;
import si.valrinia.next.mobile.common.old_logic.biro.pos.IPos;
import si.valrinia.next.mobile.common.old_logic.biro.resources.IResources;
import si.valrinia.next.mobile.common.old_logic.biro.work_time.IWorkTime;
import si.valrinia.next.mobile.common.old_logic.security.SAccountOption;
import si.valrinia.next.mobile.common.old_logic.security.SApplication;
import si.valrinia.next.mobile.common.old_logic.security.SCompany;
import si.valrinia.next.mobile.common.old_logic.security.SCompanyYear;

public interface IBiro {

    /* VALRINIA INTERFACE */
    IValrinia getValrinia();

    /* HOTELIER INTERFACE */
    IHotelier getHotelier();

    /* POS INTERFACE */
    IPos getPos();

    /* CATALOGUE INTERFACE */
    ICatalogue getCatalogue();

    /* WORK TIME INTERFACE */
    IWorkTime getWorkTime();

    /* RESOURCES INTERFACE */
    IResources getResources();


    /*  Trenutno izbrana aplikacija */
    SApplication getSelectedApplication();
    /*  Trenutno izbrano podjetje */
    SCompany getSelectedCompany();
    /*  Trenutno izbrano leto */
    SCompanyYear getSelectedCompanyYear();

    /*  Pravice za izbrano podjetje */
    SAccountOption getAccountOptionCompany();
    /*  Pravice za izbrano leto */
    SAccountOption getAccountOptionCompanyYear();

    void setSelectedApplication(SApplication objApplication);
    /**
     * Each piece of selection state has its own setter, and the interface links none of them
     * together. A caller changing the company or year therefore also has to call the matching
     * account-option setter itself.
     */
    void setSelectedCompany(SCompany objCompany);
    void setSelectedCompanyYear(SCompanyYear objCompanyYear);

    /**
     * Rights for the company and for the year are stored separately, matching the two getters
     * above.
     */
    void setAccountOptionCompany(SAccountOption objAccountOption);
    void setAccountOptionCompanyYear(SAccountOption objAccountOption);

}
