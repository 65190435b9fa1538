/*
 * Client for the point-of-sale service. Each public method names one server operation through a
 * DllMethod whose second and fourth fields are "POS", adds one ValueType key/value pair, and
 * passes both to one of the private helpers at the end of the class. Those helpers send the pair
 * through the instance's DllApi and parse the JSON reply into a Get, Data, Info, Set, PairList or
 * Invoice response. All of them except the Data helper turn a null parse result into
 * SessionRestartedException. Calls that need several values pack them into one value string with
 * '|' separators. The PDF download and the two batch methods instead serialize DllPOSRequest
 * objects themselves and call a new ServiceCaller directly.
 */
package si.valrinia.next.mobile.android.api;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSDataResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSGetResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSInfoResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSInvoiceResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSPairListResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSSetResponse;
import si.valrinia.next.mobile.android.biro.pos.communication.DllPOSRequest;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.android.biro.pos.pojos.GuiState;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.SessionRestartedException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.misc.GMisc;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class DllPOSApi {
    private static final int MAX_SESSION_UPDATE_TRIES = 3;
    static final String TAG = "DllPOSApi_K";

    private AOrderTab aOrderTab;
    private int sessionUpdateTries;

    /**
     * Created once in the constructor and used by every single-call method through the private
     * helpers. fetchPdf, BatchRequest and StringBatchRequest do not go through it.
     */
    private DllApi dllApi;

    public DllPOSApi(AOrderTab aOrderTab) {
        this.aOrderTab = aOrderTab;
        this.sessionUpdateTries = 0;

        dllApi = new DllApi();
    }

    /**
     * The ordertab text is sent unchanged under the "Ordertab" key with the Set operation.
     */
    public DllPOSSetResponse setOrdertabType(String Ordertab) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
            return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("Ordertab", Ordertab));
    }

    /**
     * Sends a Get operation but parses the reply as an Info response and returns only its info
     * text. A reply that parses to null raises SessionRestartedException before getInfo is
     * reached.
     */
    public String getPregledDokumentov() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getINFOResponseFromService(new DllMethod("", "POS", "Get", "POS"), new ValueType("PregledDokumentov", "")).getInfo();
    }

    /**
     * Takes the same Get-then-Info path as getPregledDokumentov, under the "CommandButtons" key,
     * and returns the raw info string.
     */
    public String getLogoutScreenButtons() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getINFOResponseFromService(new DllMethod("", "POS", "Get", "POS"), new ValueType("CommandButtons", "")).getInfo();
    }

    /**
     * Tables, item types and items all use the Get operation with an empty value and differ only
     * in the key. Each reply goes through the Get helper and its null check.
     */
    public DllPOSGetResponse getTables() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getGETResponseFromService(new DllMethod("", "POS", "Get", "POS"), new ValueType("TouchMize", ""));
    }

    public DllPOSGetResponse getItemTypes() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getGETResponseFromService(new DllMethod("", "POS", "Get", "POS"), new ValueType("TouchVrste", ""));
    }

    public DllPOSGetResponse getItems() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getGETResponseFromService(new DllMethod("", "POS", "Get", "POS"), new ValueType("TouchArtikli", ""));
    }

    /**
     * Goes through the Data helper, which has no null check, so an empty reply yields whatever
     * GSerialization.deserialize returns instead of SessionRestartedException.
     */
    public DllPOSDataResponse getOrdersForSelectedTable() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getDATAResponseFromService(new DllMethod("", "POS", "Data", "POS"), new ValueType("GetGrid", ""));
    }

    public DllPOSDataResponse getTableOpenTablesData() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getDATAResponseFromService(new DllMethod("", "POS", "Data", "POS"), new ValueType("GetGridOpenTables", ""));
    }

    /**
     * Uses the Info operation itself, while getBuyer sends a Get operation; both replies are
     * parsed as Info responses.
     */
    public DllPOSInfoResponse getTotal(GuiState guiState) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getINFOResponseFromService(new DllMethod("", "POS", "Info", "POS"), new ValueType("GetTotal", ""));
    }

    public DllPOSInfoResponse getBuyer() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getINFOResponseFromService(new DllMethod("", "POS", "Get", "POS"), new ValueType("GetPOSKupec", ""));
    }

    public DllPOSInfoResponse getLastInvoice() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // Both key and value are empty, so only the operation name tells the server which request
        // this is.
        return getINFOResponseFromService(new DllMethod("", "POS", "LastInvoice", "POS"), new ValueType("", ""));
    }

    public DllPOSInfoResponse getPaymentDetails(String invoiceNumber) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // The "PonoviRacun" key is also used by both reprint methods; here it goes with the
        // PaymentDetails operation.
        return getINFOResponseFromService(new DllMethod("", "POS", "PaymentDetails", "POS"), new ValueType("PonoviRacun", invoiceNumber));
    }

    public DllPOSSetResponse modifyPaymentDetails(String invoiceNumber, String sifraPartnerja, String sifraNacinaPlacila) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // Packs three values into one pipe-separated string in a fixed order. For example, invoice
        // "R7", partner "P1" and method "G" give "R7|P1|G". Java string concatenation turns a null
        // argument into the text "null".
        String callValue = invoiceNumber + "|" + sifraPartnerja + "|" + sifraNacinaPlacila;
        return getSETResponseFromService(new DllMethod("", "POS", "Modify", "POS"), new ValueType("ZamenjavaPlacila", callValue));
    }

    public DllPOSSetResponse setChangeDocument(String documentNumber) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("SpremeniDokument", documentNumber));
    }

    public DllPOSSetResponse setTableName(String name) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("SetImeMize", name));
    }

    public DllPOSSetResponse setTable(String tableIndex) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // Table, item type and item-code setters send their argument unchanged as the value of a
        // single Set key. Only the key differs between them.
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("SetMiza", tableIndex));
    }

    public DllPOSSetResponse setItemType(String itemTypeIndex) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("SetVrsta", itemTypeIndex));
    }

    public DllPOSSetResponse addItemToOrder(String selectedItemCode) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // The item code is sent as given, and the returned Set response has already passed the
        // helper's null check.
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("TouchscreenArtikelNaGrid", selectedItemCode));
    }

    public DllPOSSetResponse setGridPosition(int selectedItemGridPosition, GuiState guiState) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // The int position is sent as its decimal text, so 3 becomes "3".
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("SetGridPosition", String.valueOf(selectedItemGridPosition)));
    }

    public DllPOSSetResponse deleteGridRow() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("GridDeleteRow", ""));
    }

    public DllPOSSetResponse setAmount(String amount) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("SetGridKolicina", amount));
    }

    public DllPOSSetResponse setComment(String comment) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("SetGridKomentar", comment));
    }

    public DllPOSSetResponse setBuyer(String buyerOznaka) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("SetPOSKupec", buyerOznaka));
    }

    public DllPOSSetResponse setDiscount(String popustIdx) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("SetPopust", popustIdx));
    }

    public DllPOSSetResponse setDiscountAll(String discountIndex) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // Prefixing "" turns a null index into the text "null"; a non-null string is sent
        // unchanged.
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("SetPopustAll", "" + discountIndex));
    }

    public DllPOSSetResponse addLocitev() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getSETResponseFromService(new DllMethod("", "POS", "Set", "POS"), new ValueType("Locitev", ""));
    }

    public DllPOSInvoiceResponse reprintInvoiceLocal(String invoiceNumber) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // The Local variants return an Invoice response parsed by the Invoice helper.
        // reprintInvoiceRemote, createInvoiceRemote and sendOrderRemote return a Set response
        // instead.
        return getINVOICEResponseFromService(new DllMethod("", "POS", "RecreateInvoiceLocal", "POS"), new ValueType("PonoviRacun", invoiceNumber));
    }

    public DllPOSInvoiceResponse createInvoiceLocal(String taxNumber, String paymentMethod, GuiState guiState) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // TAX NUMBER NULL CHECK
        if (taxNumber == null) {
            // A null tax number is replaced before any method is called on it, so the equals check
            // below cannot throw.
            taxNumber = "";
        }

        // TAX NUMBER STRING "NULL" CHECK
        if(taxNumber.equals("null")){
            // The four-letter text "null" is cleared as well, so it is never sent as a tax number.
            taxNumber = "";
        }

        String taxNumberAndPaymentMethodData = "";

        // An empty tax number still keeps the separator, so the payment method always sits in the
        // second field. For example, null or "null" with method "G" yields "|G", and "12345678"
        // with "G" yields "12345678|G".
        if (taxNumber.isEmpty()) {
            taxNumberAndPaymentMethodData = "|" + paymentMethod;
        } else {
            taxNumberAndPaymentMethodData = taxNumber + "|" + paymentMethod;
        }

        return getINVOICEResponseFromService(new DllMethod("", "POS", "CreateInvoiceLocal", "POS"), new ValueType("NarediRacun", taxNumberAndPaymentMethodData));
    }

    public DllPOSSetResponse reprintInvoiceRemote(String invoiceNumber) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // Same key and value as reprintInvoiceLocal but a different operation name, and the reply
        // is parsed as a Set response rather than an Invoice response.
        return getSETResponseFromService(new DllMethod("", "POS", "RecreateInvoiceRemote", "POS"), new ValueType("PonoviRacun", invoiceNumber));
    }

    public DllPOSSetResponse createInvoiceRemote(String taxNumber, String paymentMethod, GuiState guiState) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // Unlike createInvoiceLocal, the tax number is joined as given, so null with method "G"
        // gives "null|G".
        String taxNumberAndPaymentMethodData = taxNumber + "|" + paymentMethod;
        return getSETResponseFromService(new DllMethod("", "POS", "CreateInvoiceRemote", "POS"), new ValueType("NarediRacun", taxNumberAndPaymentMethodData));
    }

    public DllPOSInvoiceResponse sendOrderLocal(GuiState guiState) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // Sends an empty key and value; the operation name alone selects the local send.
        return getINVOICEResponseFromService(new DllMethod("", "POS", "SendOrderLocal", "POS"), new ValueType("", ""));
    }

    public DllPOSSetResponse sendOrderRemote(GuiState guiState) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // Same empty key and value as sendOrderLocal; only the operation name and the response
        // type differ.
        return getSETResponseFromService(new DllMethod("", "POS", "SendOrderRemote", "POS"), new ValueType("", ""));
    }

    public DllPOSInvoiceResponse getZObracun(String idx) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // idx is passed as the value of the "ZObracun" key, while the X report and the
        // repeat-from-yesterday report send an empty value.
        return getINVOICEResponseFromService(new DllMethod("", "POS", "ZObracun", "POS"), new ValueType("ZObracun", idx));
    }

    public DllPOSInvoiceResponse getXObracun() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getINVOICEResponseFromService(new DllMethod("", "POS", "XObracun", "POS"), new ValueType("XObracun", ""));
    }

    public DllPOSInvoiceResponse getZObracunVceraj() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getINVOICEResponseFromService(new DllMethod("", "POS", "ZObracunPonoviOdVceraj", "POS"), new ValueType("ZObracunPonoviOdVceraj", ""));
    }

    public DllPOSInvoiceResponse commitStornoLocal(String invoiceNumber) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // Storno calls leave the key empty and carry the invoice number as the value. Reprints
        // instead send it under the "PonoviRacun" key.
        return getINVOICEResponseFromService(new DllMethod("", "POS", "StornoInvoiceLocal", "POS"), new ValueType("", invoiceNumber));
    }

    public DllPOSInvoiceResponse commitStornoRemote(String invoiceNumber) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getINVOICEResponseFromService(new DllMethod("", "POS", "StornoInvoiceRemote", "POS"), new ValueType("", invoiceNumber));
    }

    public DllPOSInvoiceResponse printReceipt(String buyerCode,String komentar, String type) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // This is the only call whose first DllMethod field is not empty; it takes the type
        // argument. The value joins buyer code and comment with a double pipe, leaving an empty
        // middle field, so "K1" and "hot" give "K1||hot".
        return getINVOICEResponseFromService(new DllMethod(type, "POS", "PrintReceipt", "POS"), new ValueType("Tiskaj", buyerCode+"||"+komentar));
    }

    public DllPOSPairListResponse getPaymentMethods() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // Payment methods and discount types are both parsed by the PairList helper, each with its
        // own operation name and key.
        return getPAIRLISTResponseFromService(new DllMethod("", "POS", "PaymentMethods", "POS"), new ValueType("GetNaciniPlacila", ""));
    }

    public DllPOSPairListResponse getDiscountTypes() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        return getPAIRLISTResponseFromService(new DllMethod("", "POS", "DiscountTypes", "POS"), new ValueType("GetVrstePopustov", ""));
    }

    /**
     * Fetches the invoice pdf file byte array
     * @param billNumber bill number to fetch
     * @return bill file byte array
     * @throws ServerErrorException
     * @throws UnauthorizedException
     * @throws IOException
     * @throws SessionRestartedException
     */
    public byte[] fetchPdf(String billNumber) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        // Builds the request here instead of using dllApi, because callDllStream returns the reply
        // as raw bytes. The request's own method name is passed as the second argument.
        DllPOSRequest dllRequest = new DllPOSRequest(new DllMethod("", "POS", "File", "POS"), new ValueType("RacunPDF", billNumber));
        // Stays null if the server demands an app restart, because that exception is caught and
        // only logged below. Callers therefore have to handle a null array.
        byte[] response = null;
        try {
            response = new ServiceCaller().callDllStream(GSerialization.serialize(dllRequest), dllRequest.getMethod().getName());
        } catch (ServerDemandsAppRestartException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Batch request
     * @param mtds Methods
     * @param valTps values
     * @return Array of Strings received
     * @throws ServerErrorException
     * @throws UnauthorizedException
     * @throws IOException
     * @throws SessionRestartedException
     * @throws ServerDemandsAppRestartException
     */
    public ArrayList<String> BatchRequest(ArrayList<DllMethod> mtds, ArrayList<ValueType> valTps) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException, ServerDemandsAppRestartException {
        ArrayList<DllPOSRequest> requests = new ArrayList<>();
        // Pairs methods and values by index, with the loop bounded by mtds. valTps needs at least
        // as many entries, or get throws IndexOutOfBoundsException; any extra values are ignored.
        for(int i = 0;i<mtds.size();i++){
            DllPOSRequest req = new DllPOSRequest(mtds.get(i),valTps.get(i));
            requests.add(req);
        }
        // The whole list becomes one JSON payload, sent in a single call under the name "batch".
        String requestString =GSerialization.serialize(requests);

        String response = new ServiceCaller().callDll(requestString,"batch");
        // The reply is read as a JSON array and split into one string per element by
        // GMisc.arrayListStringFromJSONArray.
        return GMisc.arrayListStringFromJSONArray(response);
    }

    /**
     * Batch request
     * @param mtds Methods
     * @param valTps values
     * @return String received
     * @throws ServerErrorException
     * @throws UnauthorizedException
     * @throws IOException
     * @throws SessionRestartedException
     * @throws ServerDemandsAppRestartException
     */
    public String StringBatchRequest(ArrayList<DllMethod> mtds, ArrayList<ValueType> valTps) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException, ServerDemandsAppRestartException {
        // Builds the same paired request list as BatchRequest, with the same length rule.
        ArrayList<DllPOSRequest> requests = new ArrayList<>();
        for(int i = 0;i<mtds.size();i++){
            DllPOSRequest req = new DllPOSRequest(mtds.get(i),valTps.get(i));
            requests.add(req);
        }
        String requestString =GSerialization.serialize(requests);

        // Returns the reply exactly as callDll gives it, without splitting it into elements.
        return new ServiceCaller().callDll(requestString,"batch");
    }


    /**
     * Gson.fromJson returns null for a null or empty reply, and that case is reported as
     * SessionRestartedException instead of passing null to callers. The Info, Set, PairList and
     * Invoice helpers follow the same pattern.
     */
    private DllPOSGetResponse getGETResponseFromService(DllMethod dllMethod, ValueType dllValueType) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        String response = dllApi.GetResponseDlla(dllMethod, dllValueType);

        Gson gson = new Gson();
        DllPOSGetResponse dllPOSGetResponse = gson.fromJson(response, DllPOSGetResponse.class);

        if (dllPOSGetResponse == null) {
            throw new SessionRestartedException();
        }

        return dllPOSGetResponse;
    }

    /**
     * This is the only helper that deserializes through GSerialization and skips the null check,
     * so its result is returned exactly as deserialize produces it.
     */
    private DllPOSDataResponse getDATAResponseFromService(DllMethod dllMethod, ValueType dllValueType) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        String response = dllApi.GetResponseDlla(dllMethod, dllValueType);

        return GSerialization.deserialize(DllPOSDataResponse.class, response);
    }

    private DllPOSInfoResponse getINFOResponseFromService(DllMethod dllMethod, ValueType dllValueType) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        String response = dllApi.GetResponseDlla(dllMethod, dllValueType);

        Gson gson = new Gson();
        DllPOSInfoResponse dllPOSInfoResponse = gson.fromJson(response, DllPOSInfoResponse.class);

        if (dllPOSInfoResponse == null) {
            throw new SessionRestartedException();
        }

        return dllPOSInfoResponse;
    }

    private DllPOSSetResponse getSETResponseFromService(DllMethod dllMethod, ValueType dllValueType) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        String response = dllApi.GetResponseDlla(dllMethod, dllValueType);

        Gson gson = new Gson();
        DllPOSSetResponse dllPOSSetResponse = gson.fromJson(response, DllPOSSetResponse.class);

        if (dllPOSSetResponse == null) {
            throw new SessionRestartedException();
        }

        return dllPOSSetResponse;
    }

    private DllPOSPairListResponse getPAIRLISTResponseFromService(DllMethod dllMethod, ValueType dllValueType) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        String response = dllApi.GetResponseDlla(dllMethod, dllValueType);

        Gson gson = new Gson();
        DllPOSPairListResponse dllPOSPairListResponse = gson.fromJson(response, DllPOSPairListResponse.class);

        if (dllPOSPairListResponse == null) {
            throw new SessionRestartedException();
        }

        return dllPOSPairListResponse;
    }

    /**
     * Used by invoice creation, reprint, storno, reports and receipt printing. A fresh Gson is
     * created on each call, as in the other helpers.
     */
    private DllPOSInvoiceResponse getINVOICEResponseFromService(DllMethod dllMethod, ValueType dllValueType) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        String response = dllApi.GetResponseDlla(dllMethod, dllValueType);

        Gson gson = new Gson();
        DllPOSInvoiceResponse res = gson.fromJson(response, DllPOSInvoiceResponse.class);

        if (res == null) {
            throw new SessionRestartedException();
        }

        return res;
    }
}
