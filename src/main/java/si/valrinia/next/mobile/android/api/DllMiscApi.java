/*
 * Static helpers for calls to the local DLL service, each creating a fresh ServiceCaller per call
 * and sharing no state between calls. Most build a request object, serialize it with
 * GSerialization and post it to an endpoint named by the lowercased method type, then either
 * deserialize the reply or return it raw. RawRequest and getSlika write their JSON bodies by hand,
 * getSlikaList issues a GET instead, and logout uses a separate ServiceCaller method.
 * ServerDemandsAppRestartException is passed on to the caller here rather than converted as in
 * DllApi.
 */
package si.valrinia.next.mobile.android.api;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import si.valrinia.next.mobile.android.api.communication.Requests.DllIdScanningRequest;
import si.valrinia.next.mobile.android.api.communication.Requests.DllNavigationRequest;
import si.valrinia.next.mobile.android.api.communication.Responses.DllIdScanningResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllNavigationResponse;
import si.valrinia.next.mobile.android.biro.hotelier.structs.Guest;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DllRequest;
import si.valrinia.next.mobile.common.misc.structs.DllResponse;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class DllMiscApi {

    final static String TAG="DllMiscApi_K";

    /**
     * Posts the guest inside an IdScanning request and returns only the reply's success flag,
     * discarding anything else it carries.
     */
    public static boolean saveGuest(Guest guestData) throws ServerErrorException, UnauthorizedException, IOException, ServerDemandsAppRestartException {
        DllIdScanningRequest dllIdScanningRequest=new DllIdScanningRequest(
                new DllMethod("", "","", "IdScanning"),
                guestData
        );

        Log.d("DLL_METHODCALL","SaveGuest");

        final String response=new ServiceCaller().callDll(GSerialization.serialize(dllIdScanningRequest),dllIdScanningRequest.getMethod().getType().toLowerCase());
        DllIdScanningResponse dllIdScanningResponse=
                GSerialization.deserialize(DllIdScanningResponse.class, response);
        return dllIdScanningResponse.getSuccess();
    }

    /**
     * Requests the navigation hierarchy for the Android client and logs the full raw reply before
     * deserializing it.
     */
    public static DllNavigationResponse getNavigation() throws ServerErrorException, UnauthorizedException, IOException, ServerDemandsAppRestartException {
        DllNavigationRequest dllNavigationRequest=new DllNavigationRequest(
                new DllMethod("", "", "Hierarchy","Navigation"),
                "Android"
        );
        Log.d("DLL_METHODCALL","Navigation");
        final String response=new ServiceCaller().callDll(GSerialization.serialize(dllNavigationRequest),dllNavigationRequest.getMethod().getType().toLowerCase());
        Log.d("DllMiscApi", response);
        return GSerialization.deserialize(DllNavigationResponse.class, response);
    }

    public static DllResponse getData(DllRequest dllRequest) throws ServerDemandsAppRestartException, ServerErrorException, UnauthorizedException, IOException {
        String response=new ServiceCaller().callDll(GSerialization.serialize(dllRequest),dllRequest.getMethod().getType().toLowerCase());
        return GSerialization.deserialize(DllResponse.class, response);
    }
    /**
     * Makes the same call as getData but returns the unparsed text, for callers that need to read
     * it as a different response type.
     */
    public static String getDataString(DllRequest dllRequest) throws ServerDemandsAppRestartException, ServerErrorException, UnauthorizedException, IOException {
        return new ServiceCaller().callDll(GSerialization.serialize(dllRequest),dllRequest.getMethod().getType().toLowerCase());
    }

    public static String RawRequest(String request) throws ServerDemandsAppRestartException, ServerErrorException, UnauthorizedException, IOException {
        // Escape backslashes and quotes so the value stays inside the JSON string.
        String escapedRequest = request == null ? null : request.replace("\\", "\\\\").replace("\"", "\\\"");
        // A null request becomes the text null, giving {"RawRequest": "null"}; for the input a"b
        // the body is {"RawRequest": "a\"b"}. Every such body is sent to the action endpoint.
        String json = "{\"RawRequest\": \""+escapedRequest+"\"}";

        return new ServiceCaller().callDll(json,"action");
    }


    public static String getSlika(int recno,boolean istmp, boolean useDefaultUserCompanyYear ) throws ServerDemandsAppRestartException, ServerErrorException, UnauthorizedException, IOException {
        // For recno 42, istmp true and useDefaultUserCompanyYear false the body is {"RecNo": 42,
        // "IsTmp": true, "UseDefaultUserCompanyYear": false}, posted to the picture endpoint.
        String json = "{\"RecNo\": " + recno + ", \"IsTmp\": " + Boolean.toString(istmp) + ", \"UseDefaultUserCompanyYear\": "+  Boolean.toString(useDefaultUserCompanyYear)   + "}";
        return new ServiceCaller().callDll(json, "picture");
    }

    public static String[] getSlikaList(int index) throws ServerDemandsAppRestartException, ServerErrorException, UnauthorizedException, IOException {

        // The index travels in the query string of a GET, and the reply is read as a JSON array of
        // strings.
        String result=new ServiceCaller().callDllGet("picture/list/?index="+index);

        return GSerialization.deserialize(String[].class, result);
    }

    public static boolean logout() throws ServerDemandsAppRestartException, ServerErrorException, UnauthorizedException, IOException {
        ArrayList<ValueType> vals = new ArrayList<ValueType>();
        // A single placeholder value with empty fields is added, so the request never carries an
        // empty value list.
        vals.add(new ValueType("",""));
        DllRequest req = new DllRequest(new DllMethod("LOGOUT", "LOGOUT", "LOGOUT", "LOGOUT"), vals);

        // Goes through ServiceCaller.logout rather than callDll, and its boolean result is
        // returned unchanged.
        return new ServiceCaller().logout(GSerialization.serialize(req));

    }

}
