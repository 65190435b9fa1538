/*
 * Tests the "Promet partnerjev" report opened from the menu. openReport waits for its parameter
 * form. spreadsheet() taps "Prikaži" and waits for AExcelView to fill a sheet. sheetRows flattens
 * the table of the current tab into strings, so whole sheets compare in a single assertEquals. Row
 * indexes passed to tapSheetRow count the header as row 0. The tests then follow a picked row into
 * the picture view, the picture list, the code-list insert form and the update form.
 */
package si.valrinia.next.mobile.android.biro.cumulatives;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.cumulatives.picturelistview.PictureListActivity;
import si.valrinia.next.mobile.android.biro.cyphrants.AGenericCyphrantSearch;
import si.valrinia.next.mobile.android.dynamic.CodeListTestBase;
import si.valrinia.next.mobile.android.dynamic.codelist.CodeListInsertDynamic;
import si.valrinia.next.mobile.android.dynamic.codelist.CodeListUpdateDynamic;
import si.valrinia.next.mobile.android.dynamic.views.CodeListButton;
import si.valrinia.next.mobile.android.navigation.ANavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** "Promet partnerjev" from the menu: parameters, lupa, the spreadsheet, its pictures and code list. */
public class ReportTest extends CodeListTestBase {

    /** Opens the report from the menu and waits for its parameter form. */
    static AGenericCummulative openReport() {
        ANavigation nav = login();
        tap(nav, "Promet partnerjev");
        AGenericCummulative report = next(nav, AGenericCummulative.class);
        // The parameter form is built after the report's definition loads, so the test waits for
        // the "SifraPartnerja" field before using it.
        waitUntil("parameters", () -> field(report, "SifraPartnerja") != null);
        return report;
    }

    /** The table of the sheet shown (under Robolectric a tab's content is not attached to the window). */
    static TableLayout table(AExcelView x) {
        View sheet = ((TabHost) x.findViewById(R.id.sheets)).getCurrentView();
        // Goes from the sheet view through its first child to that child's first child, which is
        // the TableLayout. Returns null when the current tab is not a sheet, for example before
        // the sheets are built.
        return sheet instanceof XlsSheetView ? (TableLayout) ((ViewGroup) ((XlsSheetView) sheet).getChildAt(0)).getChildAt(0) : null;
    }

    /** Rows of the shown sheet, each as its cells joined with "|". */
    static List<String> sheetRows(AExcelView x) {
        List<String> rows = new ArrayList<>();
        // table(x) is looked up again on each pass. The null check ends the loop at once when no
        // sheet is shown, giving an empty list.
        for (int r = 0; table(x) != null && r < table(x).getChildCount(); r++) {
            TableRow row = (TableRow) table(x).getChildAt(r);
            StringBuilder s = new StringBuilder();
            // Cells are joined with "|" and there is no leading separator. For example, the cells
            // "Partner" and "Znesek" become "Partner|Znesek".
            for (int c = 0; c < row.getChildCount(); c++) s.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
            rows.add(s.toString());
        }
        return rows;
    }

    static AExcelView spreadsheet(Activity report) {
        tap(report, "Prikaži");
        AExcelView x = next(report, AExcelView.class);
        // Waits until at least one row exists, because the sheet fills after its data arrives.
        waitUntil("sheet", () -> sheetRows(x).size() > 0);
        return x;
    }

    static void tapSheetRow(AExcelView x, int r) {
        table(x).getChildAt(r).performClick();
    }

    @Test
    public void partnerPickedByLupaFiltersTheSpreadsheetAndARowOpensItsPicture() {
        AGenericCummulative report = openReport();
        // The first CodeListButton on the form is the partner lookup. It starts
        // AGenericCyphrantSearch for a result with the "PartnerOpis" method.
        all(report, CodeListButton.class).get(0).performClick();
        Intent search = shadowOf(report).getNextStartedActivityForResult().intent;
        shadowOf(report).getNextStartedActivity();
        assertEquals(AGenericCyphrantSearch.class.getName(), search.getComponent().getClassName());
        assertEquals("PartnerOpis", search.getStringExtra(AGenericCyphrantSearch.EXTRA_DLLMETHODNAME));
        // The lookup result carries the code as "sifra" and the display text as "item". The item
        // text is expected to fill the NazivPartnerja field.
        shadowOf(report).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("sifra", "P001").putExtra("item", "Mlinotest d.o.o."));
        waitUntil("partner's name", () -> "Mlinotest d.o.o.".equals(((EditText) field(report, "NazivPartnerja")).getText().toString()));

        AExcelView x = spreadsheet(report);
        TabHost tabs = x.findViewById(R.id.sheets);
        // 2026 only (the 2027 line falls after "Do datuma"), partner P001 only.
        assertEquals("[Datum|Partner|Naziv|Artikel|Količina|Znesek, 2026-01-12|P001|Mlinotest d.o.o.|A001|10|125.00, "
                + "2026-02-20|P001|Mlinotest d.o.o.|A002|6|33.00]", sheetRows(x).toString());
        tabs.setCurrentTabByTag("Po partnerjih");
        // The summary tab must hold one total for P001: 125.00 + 33.00 = 158.00 from the two rows
        // of the first tab.
        assertEquals("[Partner|Znesek, P001|158.00]", sheetRows(x).toString());

        tabs.setCurrentTabByTag("Promet");
        // Row 1 is the first data row. Its one picture opens APictureView directly with record
        // number 1.
        tapSheetRow(x, 1);
        tap(x, "Slika");
        APictureView picture = next(x, APictureView.class);
        assertEquals(1, picture.getIntent().getIntExtra(APictureView.EXTRA_RECNO, 0));
    }

    @Test
    public void rowWithSeveralPicturesListsThemAndDodajOpensThePartnerInsert() {
        AExcelView x = spreadsheet(openReport());
        // Row 2 has several pictures, so "Slika" opens PictureListActivity. The entry labelled "3"
        // then opens APictureView for record 3.
        tapSheetRow(x, 2);
        tap(x, "Slika");
        PictureListActivity list = next(x, PictureListActivity.class);
        waitUntil("list", () -> all(list, TextView.class).size() >= 2);
        tap(list, "3");
        assertEquals(3, next(list, APictureView.class).getIntent().getIntExtra(APictureView.EXTRA_RECNO, 0));

        // The header row has no pictures: nothing opens.
        while (shadowOf(x).getNextStartedActivity() != null) ;
        tapSheetRow(x, 0);
        tap(x, "Slika");
        // settle(700) leaves time for a start that might be delayed before the test asserts that
        // nothing was started.
        settle(700);
        assertNull(shadowOf(x).getNextStartedActivity());

        tap(x, "Dodaj");
        Intent insert = shadowOf(x).getNextStartedActivityForResult().intent;
        assertEquals(CodeListInsertDynamic.class.getName(), insert.getComponent().getClassName());
        assertEquals("Promet partnerjev", insert.getStringExtra("AGenericCyphrantEXTRA_FUNCTIONALITY_NAME"));
        // The report's code list is the partners': the insert form shows a partner's fields.
        CodeListInsertDynamic form = start(CodeListInsertDynamic.class, insert);
        waitUntil("partner form", () -> field(form, "DavcnaStevilka") != null);
    }

    @Test
    public void popraviOnARowOpensThatRowsPartner() {
        AExcelView x = spreadsheet(openReport());
        // Row 4 is expected to be partner P003's row. "Popravi" opens that partner's record, not a
        // record of the report.
        tapSheetRow(x, 4);
        tap(x, "Popravi");
        CodeListUpdateDynamic update = next(x, CodeListUpdateDynamic.class);
        waitUntil("partner's record", () -> field(update, "Naziv") != null);
        assertEquals("P003", ((EditText) field(update, "Sifra")).getText().toString());
        assertEquals("Kmetija Novak", ((EditText) field(update, "Naziv")).getText().toString());
    }
}
