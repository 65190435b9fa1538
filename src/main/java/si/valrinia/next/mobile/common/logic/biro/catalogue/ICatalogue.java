package si.valrinia.next.mobile.common.logic.biro.catalogue;

import si.valrinia.next.mobile.common.old_logic.biro.catalogue.ItblKG;

// here we have all tables of particular catalogue in one place
public interface ICatalogue {
    ItblKG getTblKG();
}
