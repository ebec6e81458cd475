/*
 * Checks the networking layer directly: how requests behave without a connection, how the network
 * type is named, that certificate checks still apply under HostTrust.NO_TRUST, and how HTTP errors
 * become APIException values and types.
 */
package com.dalmevik.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalmevik.live.application.Commons;
import com.dalmevik.live.exceptions.APIException;
import com.dalmevik.live.exceptions.LiveException;
import com.dalmevik.live.network.APIRequest;
import com.dalmevik.live.network.LiveConnectivityManager;
import com.dalmevik.live.utils.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends ServerSetup {

    @Test
    public void requestsWithoutANetworkFailAndTheNetworkTypeIsNamed() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request fails with NO_INTERNET before anything is sent, and
        // the type reads none.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("none", LiveConnectivityManager.getNetworkType(app));
        try {
            APIRequest.executeGetRequest("https://acme.liveapp.example/live_interview_conferences/1.json", app);
            fail();
        } catch (LiveException e) {
            assertEquals(LiveException.LiveExceptionType.NO_INTERNET, e.getExceptionType());
        }

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertEquals("cellular", LiveConnectivityManager.getNetworkType(app));
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        assertEquals("wifi", LiveConnectivityManager.getNetworkType(app));
    }

    /**
     * Builds a connected NetworkInfo of the given type, with subtype 0 and available set to true.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void requestWithoutHostTrustStillChecksTheServersCertificate() throws Exception {
        Host.decide(Host.link(server, "1"));
        // Conference 1 is opened first, then the support ticket URL is pointed at localhost; the
        // post must throw and server must hold no ticket, so the certificate is still checked
        // against that host name.
        Environment.getInstance(Commons.DOMAIN).setZendeskURL("https://localhost/api/v2/tickets.json");
        try {
            APIRequest.executePostRequest(new JSONObject("{\"ticket\": {\"comment\": {\"body\": \"Hi\"}}}"), app,
                    APIRequest.HostTrust.NO_TRUST);
            fail();
        } catch (LiveException e) {
            assertEquals(0, server.getTickets().size());
        }
    }

    @Test
    public void httpErrorsBecomeApiExceptions() throws Exception {
        try {
            // A GET that answers 404 must throw APIException carrying code 404.
            APIRequest.executeGetRequest("https://acme.liveapp.example/live_interview_conferences/404.json", app);
            fail();
        } catch (APIException e) {
            assertEquals(404, e.getErrorCode());
        }
        // A POST's error answer, in JSON or not.
        for (String path : new String[] {"/live_interview_conferences/404/opentok_token", "/no_such_page"}) {
            try {
                APIRequest.executePostRequest("https://acme.liveapp.example" + path, app);
                fail();
            } catch (APIException e) {
                assertEquals(404, e.getErrorCode());
            }
        }

        JSONObject expired = new JSONObject("{\"dalmevik:error_type\": {\"attribute_key\": \"token\"}}");
        JSONObject unlinked = new JSONObject("{\"dalmevik:error_type\": {\"attribute_key\": \"uid\"}}");
        // On 401 the error body's attribute_key picks the type: token gives an expired token, uid
        // an unlinked account. The same body with 403 gives plain API_ERROR, so the body only
        // matters for 401.
        assertEquals(APIException.ExceptionType.API_ERROR_EXPIRED_TOKEN,
                new APIException(401, app, expired).getExceptionType());
        assertEquals(APIException.ExceptionType.API_ERROR_UNLINKED_ACCOUNT,
                new APIException(401, app, unlinked).getExceptionType());
        assertEquals(APIException.ExceptionType.API_ERROR, new APIException(403, app, expired).getExceptionType());
    }
}
