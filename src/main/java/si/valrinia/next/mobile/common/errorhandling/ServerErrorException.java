package si.valrinia.next.mobile.common.errorhandling;

import cz.msebera.android.httpclient.HttpException;

/**
 * Pri komunikaciji s strežnikom je prišlo do napake
 */
public class ServerErrorException extends HttpException {

    /**
     * The server's response text becomes this exception's message.
     */
    public ServerErrorException(String responseString) {
        super(responseString);
    }

}
