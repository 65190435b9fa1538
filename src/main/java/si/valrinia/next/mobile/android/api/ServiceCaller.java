/*
 * Wraps every HTTP call the app makes to its backend service: login, logout, token refresh, plain
 * and streamed calls to the /api/dll routes, a session check and two lookups that send no token.
 * Each call builds a fresh client with fixed timeouts and puts ABase.getServiceAddress() in front
 * of the route. Apart from login and the token-less lookups, each call sends the current ABase
 * access token as an Authorization header of token type, a space, then the token. Response bodies
 * are read as UTF-8 text before the client is closed, and checkResponseCodes turns 400, 500 and
 * 401 into exceptions. Login and refresh differ by build flavor, and refresh writes the new token
 * JSON to ABase.settings, where createAccessTokenGlobalRefreshRequest later reads it back.
 */
package si.valrinia.next.mobile.android.api;

import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import org.apache.commons.io.IOUtils;

import si.valrinia.next.mobile.BuildConfig;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.communication.AccessTokenGlobal;
import si.valrinia.next.mobile.android.api.communication.Requests.AccessTokenGlobalRefreshRequest;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.misc.GActivityHelper;
import si.valrinia.next.mobile.common.old_logic.security.SLogin;
import si.valrinia.next.mobile.common.security.AccessToken;

public class ServiceCaller {

    /**
     * Log tag shared by every debug line in this class.
     */
    static final String TAG = "ServiceCaller_K";

    /**
     * Sends the serialized login request as UTF-8 JSON with a 60-second timeout, and reports the
     * outcome only through aAuthentication callbacks, never by a return value. If execute fails
     * with an IOException, the response stays null and the failure callback gets the generic
     * login_unsuccessful string.
     */
    public void login(SLogin loginRequest, AAuthentication aAuthentication) throws ServerErrorException, UnauthorizedException {
        CloseableHttpClient client = createHttpClient(60);
        HttpPost post = new HttpPost(ABase.getServiceAddress() + "/api/login");
        Log.d(TAG, post.toString());
        StringEntity params = new StringEntity(GSerialization.serialize(loginRequest), "UTF-8");
        params.setContentType("application/json");
        post.addHeader("content-type", "application/json;charset=UTF-8");
        post.setEntity(params);

        HttpResponse response = null;
        try {
            response = client.execute(post);
            Log.d(TAG, "after post");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, Log.getStackTraceString(e));
        }

        if (response != null) {
            HttpEntity entity = response.getEntity();
            InputStream inputStream = null;
            try {
                inputStream = entity.getContent();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, Log.getStackTraceString(e));
            }


            // The order matters: the body is read before the client is closed, and status codes
            // are checked before deserialization, so a 400, 401 or 500 body raises an exception
            // instead of being parsed as a token.
            try {
                String responseJSON = IOUtils.toString(inputStream, "UTF-8");
                client.close();
                checkResponseCodes(response, responseJSON);
                AccessToken responseToken = deserializeAccessToken(responseJSON);
                aAuthentication.onLoginSuccess(responseToken);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, Log.getStackTraceString(e));
                try {
                    String failureMessage = IOUtils.toString(inputStream, "UTF-8");
                    aAuthentication.onLoginFailure(failureMessage);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Log.d(TAG, Log.getStackTraceString(ex));
                }
            }


        } else {
            // Reached only when execute threw, so there is no server text to show.
            aAuthentication.onLoginFailure(aAuthentication.getResources().getString(R.string.login_unsuccessful));
        }
    }

    /**
     * Posts dllRequest to the logout route with the current token. Any reply counts as success
     * whatever its status, and any Throwable raised while executing or reading gives false instead
     * of propagating.
     */
    public boolean logout(String dllRequest) throws ServerErrorException, UnauthorizedException {
        CloseableHttpClient client = createHttpClient();
        HttpPost post = new HttpPost(ABase.getServiceAddress() + "/api/dll/logout");
        StringEntity params = new StringEntity(dllRequest, "UTF-8");
        post.addHeader("Content-Type", "application/json");
        post.addHeader("Authorization", ABase.getAccessToken().getTokenType() + " " + ABase.getAccessToken().getAccessToken());
        post.setEntity(params);
        try {
            HttpResponse response = client.execute(post);
            if (response != null) {
                Log.d(TAG, "response not null");
                // The body is drained and discarded; only getting this far decides the result.
                IOUtils.toString(response.getEntity().getContent(), "UTF-8");
            }
            client.close();

            //Returning true very naively
            return true;
        } catch (Throwable e) {
            //Returning false very naively
            return false;
        }
    }

    /**
     * Obtains a new token and stores the raw reply JSON under the "accessToken" setting, returning
     * true once it is stored. Transport failures from execute propagate as IOException.
     */
    public boolean refreshAccessToken() throws ServerErrorException, UnauthorizedException, IOException {
        HttpResponse response;
        CloseableHttpClient client;
        // build flavour check
        if (BuildConfig.FLAVOR.equals("flavorMain")) {
            client = createHttpClient();
            HttpPost post = new HttpPost(ABase.getServiceAddress() + "/api/refresh");
            StringEntity params = new StringEntity(createAccessTokenGlobalRefreshRequest(), "UTF-8");
            post.addHeader("content-type", "application/json;charset=UTF-8");
            post.addHeader("Authorization", ABase.getAccessToken().getTokenType() + " " + ABase.getAccessToken().getAccessToken());
            post.setEntity(params);
            response = client.execute(post);

        } else {
            client = createHttpClient();
            HttpGet get = new HttpGet(ABase.getServiceAddress() + "/api/refresh");
            get.addHeader("content-type", "application/json;charset=UTF-8");
            get.addHeader("Authorization", ABase.getAccessToken().getTokenType() + " " + ABase.getAccessToken().getAccessToken());
            response = client.execute(get);
        }
        if (response != null) {
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();

            String responseJSON = IOUtils.toString(inputStream, "UTF-8");
            client.close();
            // Because the check runs before the store, a 400, 401 or 500 reply throws and the
            // token stored earlier is kept.
            checkResponseCodes(response, responseJSON);
            ABase.settings.set("accessToken", responseJSON);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both lookups go through UnauthorizedGet, so they send no token and their status code is
     * never checked.
     */
    public String getSqlServer() throws IOException {
        return UnauthorizedGet("/api/sqlserver/");
    }

    public String getBackendVersion() throws IOException {
        return UnauthorizedGet("/api/version/");
    }

    /**
     * Plain GET to /api/dll/<method> with no body and no progress polling.
     */
    public String callDllGet(String method) throws ServerErrorException,
            UnauthorizedException, IOException, ServerDemandsAppRestartException {
        return callDllSimple(null, method, "Get");

    }

    /**
     * POSTs dllRequest to /api/dll/<method>. If the reply carries a progress marker, it posts the
     * same request again until the server stops reporting progress.
     */
    public String callDll(String dllRequest, String method) throws ServerErrorException,
            UnauthorizedException, IOException, ServerDemandsAppRestartException {

        String response = callDllSimple(dllRequest, method, "Post");

        int progressIndex = parseProgressErrorIndex(response);
        if (progressIndex == -1) return response;
        else {
            try {
                // Polls up to six times, three seconds apart. A changed index resets the counter,
                // so the wait goes on while the server keeps advancing: replies Progress10,
                // Progress10, Progress20 reset the count on the third. If the index stays the same
                // for the remaining polls, the literal text "Long wait error" is returned in place
                // of a reply.
                for (int i = 0; i < 6; i++) {
                    Thread.sleep(3000);
                    response = callDllSimple(dllRequest, method, "Post");

                    int newProgressIndex = parseProgressErrorIndex(response);

                    if (newProgressIndex == -1)
                        return response; // NO PROGRESS ERROR THROWN AGAIN
                    else if (newProgressIndex != progressIndex) {
                        progressIndex = newProgressIndex;
                        i = 0; //Progress changed, restart the wait
                    }
                }

                Log.d(TAG, "Long wait error");
                return "Long wait error"; //Timeout when progress stops changing
            } catch (InterruptedException ex) {
                Log.d(TAG, Log.getStackTraceString(ex));
                // The interruption is rethrown as an InterruptedIOException, which fits the
                // declared IOException.
                throw new InterruptedIOException(String.valueOf(ex.getMessage()));
            }
        }
    }

    /**
     * Returns the numeric progress index found in a reply, or -1 when there is none.
     */
    private int parseProgressErrorIndex(String response) {
        String errorMessageKey = "\"errorMessage\":";
        String progressValueStart = "\"Progress";
        String progressErrorMarker = errorMessageKey + progressValueStart;
        // JSON form: the errorMessage value starts with "Progress. The combined marker is 24
        // characters long.
        int indexProgressError = response.indexOf(progressErrorMarker);

        if (indexProgressError != -1) {
            //First try with three character id, if that fails then try with two and one
            for (int progressLength = 3; progressLength >= 1; progressLength--) {
                try {
                    String progressIndexString = response.substring(progressErrorMarker.length() + indexProgressError, progressErrorMarker.length() + indexProgressError + progressLength);
                    return Integer.parseInt(progressIndexString);
                } catch (Exception e) {
                    // just try the next length
                }
            }
            // The marker is present but no digits follow it.
            return -1; //Progress is minus 1
        } else {
            // Fallback for a plain-text reply.
            String progressMarker = "Progress";
            indexProgressError = response.indexOf(progressMarker);
            if (indexProgressError != -1) {
                // Everything after the first "Progress" must be 1 to 3 digits: "Progress7" gives
                // 7, while "Progress 7" or "Progress1234" give -1.
                String progressIndexString = response.substring(progressMarker.length() + indexProgressError);
                // only a bare "Progress<n>" reply is a marker; the word elsewhere is plain text
                return progressIndexString.matches("\\d{1,3}") ? Integer.parseInt(progressIndexString) : -1;
            } else
                return -1; //No progress marker
        }
    }

    /**
     * Sends one request to /api/dll/<method>: a POST with dllRequest as its body when postOrGet is
     * "Post", otherwise a GET. Both request objects are built, but only one is executed.
     */
    private String callDllSimple(String dllRequest, String method, String postOrGet) throws ServerErrorException, UnauthorizedException, IOException, ServerDemandsAppRestartException {

        CloseableHttpClient client = createHttpClient();
        HttpPost post = new HttpPost(ABase.getServiceAddress() + "/api/dll/" + method);
        HttpGet get = new HttpGet(ABase.getServiceAddress() + "/api/dll/" + method);

        if (postOrGet.equals("Post")) {
            StringEntity params = new StringEntity(dllRequest, "UTF-8");
            post.addHeader("Content-Type", "application/json");
            post.addHeader("Authorization", ABase.getAccessToken().getTokenType() + " " + ABase.getAccessToken().getAccessToken());
            post.setEntity(params);
        } else {
            get.addHeader("Content-Type", "application/json");
            get.addHeader("Authorization", ABase.getAccessToken().getTokenType() + " " + ABase.getAccessToken().getAccessToken());
        }

        HttpResponse response = null;
        try {
            if (postOrGet.equals("Post")) {
                response = client.execute(post);
            } else {
                response = client.execute(get);
            }
        } catch (SocketTimeoutException ex) {
            // A read or connect timeout sends the current activity back to the login screen on the
            // UI thread, and any failure while posting that is swallowed. The response stays null,
            // so the method then returns "" without checking the status or throwing.
            try {
                GActivityHelper.CurrentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            GActivityHelper.CurrentActivity.goToLoginScreenCleanly("Povezava s streznikom je izgubljena");
                        } catch (Exception ex) {
                            Log.d(TAG, ex.getMessage() + Log.getStackTraceString(ex));
                        }
                    }
                });
            } catch (Exception e) {
            }
        } catch (ConnectTimeoutException ex) {
            try {
                GActivityHelper.CurrentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        GActivityHelper.CurrentActivity.goToLoginScreenCleanly("Povezava s strežnikom je izgubljena");
                    }
                });
            } catch (Exception e) {
            }
        } catch (Throwable ex) {
            // Any other failure is logged and rethrown unchanged.
            Log.d(TAG, ex.toString());
            throw ex;
        }

        // This empty value is what a timed-out call returns.
        String responseString = "";
        Log.d(TAG, "before response");

        if (response != null) {
            Log.d(TAG, "response not null");
            responseString = IOUtils.toString(response.getEntity().getContent(), "UTF-8");
        }
        client.close();
        if (responseString.length() > 30)
            System.out.print("some");
        if (response != null) {
            // A body of exactly "Restart" takes priority over the status code and raises
            // ServerDemandsAppRestartException.
            if (responseString.equals("Restart")) {
                throw new ServerDemandsAppRestartException();
            } else {
                checkResponseCodes(response, responseString);
            }
        }
        return responseString;
    }

    /**
     * Posts the given time, wrapped as {Content: '<time>'}, to /api/dll/time. The response is
     * neither read nor status-checked, so only transport errors reach the caller.
     */
    public void callDllTime(String time) throws ServerErrorException, UnauthorizedException, IOException, ServerDemandsAppRestartException {
        CloseableHttpClient client = createHttpClient();
        HttpPost post = new HttpPost(ABase.getServiceAddress() + "/api/dll/time");
        post.addHeader("Content-Type", "application/json");
        post.addHeader("Authorization", ABase.getAccessToken().getTokenType() + " " + ABase.getAccessToken().getAccessToken());
        StringEntity params = new StringEntity("{Content: '" + time + "'}", "UNICODE");
        post.setEntity(params);
        client.execute(post);
        client.close();
    }

    /**
     * POSTs dllRequest, asks for application/octet-stream, and returns the raw response body as
     * bytes.
     */
    public byte[] callDllStream(String dllRequest, String method) throws ServerErrorException, UnauthorizedException, IOException, ServerDemandsAppRestartException {
        CloseableHttpClient client = createHttpClient();
        HttpPost post = new HttpPost(ABase.getServiceAddress() + "/api/dll/" + method);
        StringEntity params = new StringEntity(dllRequest, "UTF-8");
        post.addHeader("Content-Type", "application/json");
        post.setHeader("Accept", "application/octet-stream");
        post.addHeader("Authorization", ABase.getAccessToken().getTokenType() + " " + ABase.getAccessToken().getAccessToken());
        post.setEntity(params);
        HttpResponse response = client.execute(post);
        response.setEntity(new BufferedHttpEntity(response.getEntity())); // read once, so both the text check and writeTo see the bytes
        // The client can be closed before the body is read only because the entity was buffered on
        // the line before.
        client.close();
        // The whole body is decoded as UTF-8 text only to test it for "Restart".
        String responseString = IOUtils.toString(response.getEntity().getContent(), "UTF-8");
        if (responseString.equals("Restart")) {
            throw new ServerDemandsAppRestartException();
        } else {
            // Status is checked here with a fixed message rather than the body text; any code
            // other than 400, 401 and 500 returns the bytes.
            switch (response.getStatusLine().getStatusCode()) {
                case 400:
                case 500:
                    throw new ServerErrorException("Napaka pri pridobivanju dokumenta s strežnika.");
                case 401:
                    throw new UnauthorizedException("Napaka pri pridobivanju dokumenta s strežnika.");
                default:
                    ByteArrayOutputStream http_response_data_stream = new ByteArrayOutputStream();
                    response.getEntity().writeTo(http_response_data_stream);
                    return http_response_data_stream.toByteArray();
            }
        }
    }

    /**
     * Queries /api/dll/session/isactive and returns true only when the body is "true" in any
     * letter case, as Boolean.parseBoolean defines. Any other body, such as "1" or a quoted
     * "\"true\"", gives false.
     */
    public boolean isSessionOpen() throws IOException, ServerErrorException, UnauthorizedException {
        CloseableHttpClient client = createHttpClient();
        HttpGet get = new HttpGet(ABase.getServiceAddress() + "/api/dll/session/isactive");
        get.addHeader("Authorization", ABase.getAccessToken().getTokenType() + " " + ABase.getAccessToken().getAccessToken());
        HttpResponse response = client.execute(get);
        if (response != null) {
            HttpEntity entity = response.getEntity();
            String responseString = IOUtils.toString(entity.getContent(), "UTF-8");
            client.close();
            checkResponseCodes(response, responseString);
            return Boolean.parseBoolean(responseString);
        } else {
            return false;
        }
    }

    /**
     * A timeout of 500 seconds applies to every call except login.
     */
    private CloseableHttpClient createHttpClient() {
        return createHttpClient(500);
    }

    /**
     * One value sets three timeouts in milliseconds: connecting, leasing a connection and waiting
     * between data packets, so 60 becomes 60000. A new client is built for each call, and each
     * caller closes its own.
     */
    private CloseableHttpClient createHttpClient(int timeoutSeconds) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(timeoutSeconds * 1000)
                .setConnectionRequestTimeout(timeoutSeconds * 1000)
                .setSocketTimeout(timeoutSeconds * 1000).build();

        return HttpClientBuilder.create()
                .setDefaultRequestConfig(config)
                .build();
    }

    /**
     * Maps 400 and 500 to ServerErrorException and 401 to UnauthorizedException, with the body as
     * the message. Every other status, including other 4xx and 5xx codes, returns normally.
     */
    private void checkResponseCodes(HttpResponse response, String message) throws ServerErrorException, UnauthorizedException {
        switch (response.getStatusLine().getStatusCode()) {
            case 400:
            case 500:
                throw new ServerErrorException(message);
            case 401:
                throw new UnauthorizedException(message);
        }
    }

    /**
     * Picks the token class by build flavor, matching refreshAccessToken: under flavorMain the
     * reply is parsed as AccessTokenGlobal, the class whose refresh token later refresh requests
     * read.
     */
    private AccessToken deserializeAccessToken(String responseJSON) {
        Log.d(TAG, "deserializing access token");
        // build flavour check
        if (BuildConfig.FLAVOR.equals("flavorMain")) {
            return GSerialization.deserialize(AccessTokenGlobal.class, responseJSON);
        } else {
            return GSerialization.deserialize(AccessToken.class, responseJSON);
        }
    }

    /**
     * Reads the token JSON stored under "accessToken", parses it as AccessTokenGlobal and wraps
     * its refresh token in a refresh request. This depends on the stored JSON having that form, as
     * it does after a flavorMain login or refresh stored it.
     */
    private String createAccessTokenGlobalRefreshRequest() {
        AccessTokenGlobalRefreshRequest accessTokenGlobalRefreshRequest = new AccessTokenGlobalRefreshRequest(((AccessTokenGlobal) GSerialization.deserialize(AccessTokenGlobal.class, ABase.settings.get("accessToken", ""))).getRefreshToken());
        return GSerialization.serialize(accessTokenGlobalRefreshRequest);
    }

    /**
     * GET with no Authorization header. A timeout sends the user to the login screen and returns
     * "", while other IOExceptions propagate. The status code is never checked, so an error reply
     * comes back as ordinary text.
     */
    private String UnauthorizedGet(String route) throws IOException {
        CloseableHttpClient client = createHttpClient();
        HttpGet get = new HttpGet(ABase.getServiceAddress() + route);
        get.addHeader("Content-Type", "application/json");

        HttpResponse response = null;
        try {
            response = client.execute(get);
        } catch (SocketTimeoutException ex) {
            try {
                GActivityHelper.CurrentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        GActivityHelper.CurrentActivity.goToLoginScreenCleanly("Povezava s strežnikom je izgubljena");
                    }
                });
            } catch (Exception e) {
            }
        } catch (ConnectTimeoutException ex) {
            try {
                GActivityHelper.CurrentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        GActivityHelper.CurrentActivity.goToLoginScreenCleanly("Povezava s strežnikom je izgubljena");
                    }
                });
            } catch (Exception e) {
            }
        }

        // Returned as is when the request timed out.
        String responseString = "";
        Log.d(TAG, "before response");

        if (response != null) {
            Log.d(TAG, "response not null");
            responseString = IOUtils.toString(response.getEntity().getContent(), "UTF-8");
        }
        client.close();
        return responseString;
    }
}
