/*
 * HttpException subclass whose message is the response string given to its only constructor.
 */
package si.valrinia.next.mobile.common.errorhandling;

import cz.msebera.android.httpclient.HttpException;

public class UnauthorizedException extends HttpException {
    public UnauthorizedException(String responseString) {
        super(responseString);
    }
}
