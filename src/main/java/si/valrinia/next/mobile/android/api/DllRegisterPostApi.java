/*
 * Client for the RegisterPost service with two calls. One reads the service parameters through
 * DllApi with an empty key and value. The other uploads a base64 image together with
 * caller-supplied values through DllMiscApi. Both return the raw reply string.
 */
package si.valrinia.next.mobile.android.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.SessionRestartedException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DllRequest;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class DllRegisterPostApi {

    DllApi dllApi = new DllApi();


    public DllRegisterPostApi(){

    }

    public String parameters() throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException {
        DllMethod method = new DllMethod("","","Parameters","RegisterPost");
        ValueType valType = new ValueType("","");
        return dllApi.GetResponseDlla(method,valType);
    }

    public String scan(List<ValueType> vt, String bs64Slika) throws ServerErrorException, UnauthorizedException, IOException, SessionRestartedException, ServerDemandsAppRestartException {
        DllMethod method = new DllMethod("","","Scan","RegisterPost");
        DllRequest req = new DllRequest();
        req.setMethod(method);
        // The image goes first in the parameter list, under key "IMAGE" with third field "IMAGE".
        // The caller's values follow in their list order, so [a, b] gives [IMAGE, a, b].
        ValueType slika = new ValueType("IMAGE", bs64Slika, "IMAGE");
        ArrayList<ValueType> params = new ArrayList<>();
        params.add(slika);
        for(int i = 0; i< vt.size();i++){
            params.add(vt.get(i));
        }
        req.setParameters(params);
        return DllMiscApi.getDataString(req);
    }

}
