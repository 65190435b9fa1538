/*
 * Holds a single record as seven mutable properties, each stored in a private field with one
 * getter and one setter. No setter checks its argument, so any property can hold null. RecNo
 * defaults to 0 and SyncId to a non-null UUID; every other property starts as null.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

import java.util.UUID;

public class SAppKraji
{
    /**
     * Kept as a raw String and never parsed or checked here, so its format depends entirely on
     * whoever sets it.
     */
    private String       DatumVnosa = null;
    private String       Naziv      = null;
    private String       Oznaka     = null;
    private int          RecNo      = 0;
    /**
     * Starts as the UUID with both halves zero rather than as null. As a result, getSyncId returns
     * a non-null value unless setSyncId has been called with null.
     */
    private UUID         SyncId     = new UUID(0, 0);
    private String       Vnasalec   = null;
    private String       YearCode   = null;

    public String getDatumVnosa()
    {
        return DatumVnosa; 
    }

    public void setDatumVnosa(String pDatumVnosa)
    {
        DatumVnosa = pDatumVnosa; 
    }

    public String getNaziv()
    {
        return Naziv; 
    }

    public void setNaziv(String pNaziv)
    {
        Naziv = pNaziv; 
    }

    public String getOznaka()
    {
        return Oznaka; 
    }

    public void setOznaka(String pOznaka)
    {
        Oznaka = pOznaka; 
    }

    public int getRecNo()
    {
        return RecNo; 
    }

    public void setRecNo(int pRecNo)
    {
        RecNo = pRecNo; 
    }

    public UUID getSyncId()
    {
        return SyncId; 
    }

    /**
     * Accepts null, which would replace the non-null default that SyncId starts with.
     */
    public void setSyncId(UUID pSyncId)
    {
        SyncId = pSyncId; 
    }

    public String getVnasalec()
    {
        return Vnasalec; 
    }

    public void setVnasalec(String pVnasalec)
    {
        Vnasalec = pVnasalec; 
    }

    public String getYearCode()
    {
        return YearCode; 
    }

    public void setYearCode(String pYearCode)
    {
        YearCode = pYearCode; 
    }
}
