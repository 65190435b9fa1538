/*
 * Declares one accessor for each catalogue type, twenty-eight in all, and every type returned
 * extends IRestGeneric. A caller that holds an ICatalogue can reach any of these handles through
 * it. How the handles are created, cached or shared is left to the implementing class. Only
 * IPartner and ItblKG add methods beyond the inherited contract, so callers that need them must
 * use the concrete return types.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

public interface ICatalogue
{
    IAppKraji                     getAppKraji();
    IArtikel                      getArtikel();
    IMaloprodaje                  getMaloprodaje();
    INastavitve                   getNastavitve();
    /**
     * IPartner adds two lookups that deliver their results through an ICallbackJson.
     */
    IPartner                      getPartner();
    IPartnerKontakt               getPartnerKontakt();
    IPostnaKnjiga                 getPostnaKnjiga();
    IPrejetoPoslano               getPrejetoPoslano();
    ISifreOperaterjev             getSifreOperaterjev();
    ISestevkiTRR                  getSestevkiTRR();
    ISestevkiHotel                getSestevkiHotel();
    ITolarskiRacuni               getTolarskiRacuni();
    IVDDobavitelji                getVDDobavitelji();
    IVrstaDatuma                  getVrstaDatuma();
    IVrsteArtiklov                getVrsteArtiklov();
    IVrsteArtiklovSkupine         getVrsteArtiklovSkupine();
    IVrsteArtiklovZaloga          getVrsteArtiklovZaloga();
    IVrsteArtiklovZalogaSkupine   getVrsteArtiklovZalogaSkupine();
    IVrstaPorabe                  getVrstaPorabe();
    ICRMiGuard                    getCrmIGuard();
    ICRMDelovniCas                getCrmDelovniCas();
    IStatus                       getStatus();
    ITipPoste                     getTipPoste();
    ItblGrupeGrupObjektov         getTblGrupeGrupObjektov();
    ItblGrupeObjektov             getTblGrupeObjektov();
    /**
     * ItblKG adds an Exists check on top of the common IRestGeneric contract.
     */
    ItblKG                        getTblKG();
    ItblRezervacije               getTblRezervacije();
    ItblHISTemperatura            getTblHISTemperatura();
}
