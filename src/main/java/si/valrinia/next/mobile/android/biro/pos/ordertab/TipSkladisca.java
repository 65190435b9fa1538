/*
 * Warehouse type codes placed after '|' in the type extra; FromString uses CENTRALNO when no code
 * is given.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab;

public class TipSkladisca {
    public static final String CENTRALNO = "CE";
    public static final String PROIZVODNO = "DN";
    public static final String MALOPRODAJNO = "MP";
}
