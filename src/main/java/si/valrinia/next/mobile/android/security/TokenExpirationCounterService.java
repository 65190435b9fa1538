/*
 * Keeps an access token fresh in the background by counting seconds and asking ServiceCaller to
 * refresh shortly before expiry. The starting intent carries the serialized token and login data,
 * which are deserialized into fields before the counting loop starts. The loop runs on the
 * IntentService worker thread until a refresh fails; it then sends an ACCESS_TOKEN_REFRESH_FAILURE
 * broadcast and the handler returns.
 */
package si.valrinia.next.mobile.android.security;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import si.valrinia.next.mobile.android.api.ServiceCaller;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.old_logic.security.SLogin;
import si.valrinia.next.mobile.common.security.AccessToken;

public class TokenExpirationCounterService extends IntentService {
    static final String TAG = "TokenExpCounterService";
    /**
     * Safety margin: refresh is triggered this many seconds before the token's stated lifetime
     * ends.
     */
    private final int MAX_ALLOWED_TIME_TO_EXPIRATION_SECONDS = 60;

    private SLogin loginRequest;
    private AccessToken accessToken;
    private String serviceIp;
    private String servicePort;
    public TokenExpirationCounterService() {
        super("TokenExpirationCounterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored, so no fields are read and no loop starts.
        if(intent != null) {
            extractIntentExtras(intent);
            startTokenExpirationTimer();
        }
    }

    private void extractIntentExtras(Intent intent) {
        // accessToken must deserialize to a non-null object, since the timer reads its lifetime
        // straight away.
        accessToken = (AccessToken) GSerialization.deserialize(AccessToken.class,
                intent.getStringExtra("accessToken"));
        loginRequest = (SLogin) GSerialization.deserialize(SLogin.class,
                intent.getStringExtra("loginRequest"));
        serviceIp = intent.getStringExtra("serviceIp");
        servicePort = intent.getStringExtra("servicePort");
    }

    private void startTokenExpirationTimer()
    {
        Log.d(TAG, "Started expiration service for access token (expires in "
                + this.accessToken.getExpiresInSeconds() + " seconds).");

        // counter approximates the seconds elapsed since the start or the last refresh, one per
        // sleep. Example: a 300 s token gives a threshold of 300 - 60 = 240, so the refresh
        // happens about 240 s in. A lifetime of 61 s or less makes the threshold 1 or lower, so a
        // refresh is attempted at once and after every one-second sleep.
        int counter = 1;
        while (true)
        {
            if (counter >= accessToken.getExpiresInSeconds() - MAX_ALLOWED_TIME_TO_EXPIRATION_SECONDS)
            {
                if(refreshTokenAndNotifyOnFailure()) {
                    // After a successful refresh the count restarts, but the threshold is still
                    // computed from the token read from the intent, so every cycle uses the
                    // original lifetime.
                    counter = 1;
                    SystemClock.sleep(1000);
                    continue;
                } else {
                    return;
                }
            }
            counter++;
            SystemClock.sleep(1000); //sleep 1s
        }
    }

    private boolean refreshTokenAndNotifyOnFailure() {
        Log.d(TAG, "Refreshing expiration token.");
        try {
            // A false result and any of the three caught exceptions both count as failure, send
            // the broadcast and end the loop.
            if(!new ServiceCaller().refreshAccessToken()) {
                notifyUserAboutTokenRefreshFailure();
                return false;
            }
        } catch (ServerErrorException | UnauthorizedException | IOException e) {
            e.printStackTrace();
            notifyUserAboutTokenRefreshFailure();
            return false;
        }

        return true;
    }

    private void notifyUserAboutTokenRefreshFailure() {
        sendBroadcastNotificationAboutTokenRefreshFailure();
    }
    /**
     * The broadcast carries no extras; receivers registered for the ACCESS_TOKEN_REFRESH_FAILURE
     * action decide how to react.
     */
    public void sendBroadcastNotificationAboutTokenRefreshFailure() {
        Log.d("ACCESS_TOKEN", "Token refresh failed.");
        Intent intent = new Intent("ACCESS_TOKEN_REFRESH_FAILURE");
        sendBroadcast(intent);
    }
}
