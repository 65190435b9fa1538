/*
 * Sends a single DLL call to the local service and returns the reply as raw text. GetResponseDlla
 * wraps the method and value type in a DllPOSRequest, serializes it with GSerialization and posts
 * it through a new ServiceCaller, using the method's name as the target. A restart demand from the
 * server is logged and rethrown as SessionRestartedException instead of being passed on.
 */
package si.valrinia.next.mobile.android.api;

import android.util.Log;

import java.io.IOException;

import si.valrinia.next.mobile.android.biro.pos.communication.DllPOSRequest;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.SessionRestartedException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GApplicationMode;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GDeviceUniqueIdentifier;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GLocalServicePort;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class DllApi {
    final static String TAG="DllApi_K";
    /**
     * Starts empty so that the first call looks the identifier up from GDeviceUniqueIdentifier;
     * later calls on the same instance reuse the stored value.
     */
    String deviceIdentifier="";
    public String GetResponseDlla(DllMethod method, ValueType valueType) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        if(deviceIdentifier=="") deviceIdentifier = GDeviceUniqueIdentifier.Get();

        String deviceId=deviceIdentifier;
        String port=""+GLocalServicePort.Get();
        String valueTypeName=valueType.getType();
        String isglobal=Boolean.toString(GApplicationMode.isGlobal());

        DllPOSRequest req = new DllPOSRequest(method, valueType);
        String response=null;

        try {
            long startTime = System.currentTimeMillis();
            // Posts to the endpoint named by the method's name, unlike the helpers in DllMiscApi,
            // which use the method's type in lower case.
            response = new ServiceCaller().callDll(GSerialization.serialize(req), req.getMethod().getName());


            long difference = System.currentTimeMillis()-startTime;
            String timing=String.format("%s %s %s %s ", deviceId, port, valueTypeName,isglobal)+difference;
        } catch (ServerDemandsAppRestartException e) {
            // A server demand to restart is logged and then surfaces as a restarted session, which
            // the callers retry on, so this path never returns a null response.
            Log.d(TAG, Log.getStackTraceString(e));
            throw new SessionRestartedException();
        }
        // The reply is not deserialized here; callers parse the text themselves.
        return response;
    }


}
