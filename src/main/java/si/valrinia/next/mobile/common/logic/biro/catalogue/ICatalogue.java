package si.valrinia.next.mobile.common.logic.biro.catalogue;

// here we have all tables of particular catalogue in one place
public interface ICatalogue {
    ItblKG getTblKG();
}
