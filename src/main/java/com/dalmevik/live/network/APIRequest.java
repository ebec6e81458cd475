/*
 * Static HTTP helpers built on HttpURLConnection. Each request opens its connection through
 * getURLConnection and returns null if no connection could be made. Every method except the ping
 * test first checks the network with LiveConnectivityManager. A status above
 * Commons.HTTP_STATUS_SUCCESS becomes an APIException carrying that code. An IOException whose
 * message is TIMEOUT_MESSAGE becomes an APIException with HTTP_STATUS_TIMEOUT. Other IOExceptions
 * in the request methods become a LiveException of type NONE, while the ping test lets them pass.
 */
package com.dalmevik.live.network;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.dalmevik.live.application.Commons;
import com.dalmevik.live.exceptions.APIException;
import com.dalmevik.live.exceptions.LiveException;
import com.dalmevik.live.utils.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class APIRequest {

    /**
     * Timeouts are recognised by matching the exception message exactly, not by exception type.
     */
    private static final String TIMEOUT_MESSAGE = "SSL handshake timed out";

    /**
     * Returns null if no connection could be opened, or if the body is not a JSON object.
     */
    public static JSONObject executeGetRequest(String path, Context context)
            throws APIException, LiveException {

        JSONObject responseJson = null;
        try {
            String response = getRequest(path, context);
            if (response != null) {
                responseJson = new JSONObject(response);
            }

        } catch (JSONException e) {
            // Not JSON
        }

        return responseJson;
    }
 
    /**
     * Returns the raw body, with a newline after each line, for callers that need text rather than
     * JSON.
     */
    public static String executeGetRequestString(String path, Context context)
            throws APIException, LiveException {

        return getRequest(path, context);
    }

    private static String getRequest(String path, Context context) throws
            APIException, LiveException {

        // Throws LiveException NO_INTERNET before any connection is attempted when the device has
        // no connected network.
        new LiveConnectivityManager(context).validateInternetConnection();
        HttpURLConnection connection = getURLConnection(path, HostTrust.TRUST);

        if (connection == null) {
            return null;
        }

        String response = null;

        try {

            // Locale.getDefault().toString() gives a value such as en_US.
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());

            int responseCode = connection.getResponseCode();

            // On an error status the body is not read; the APIException carries only the code.
            if (responseCode > Commons.HTTP_STATUS_SUCCESS) {
                connection.disconnect();
                throw new APIException(responseCode, context, null);
            }

            InputStream stream = connection.getInputStream();
            response = getResponseString(stream);

        } catch (IOException e) {

            if (e.getMessage().equals(TIMEOUT_MESSAGE)) {
                connection.disconnect();
                throw new APIException(Commons.HTTP_STATUS_TIMEOUT, context, null);
            }
            throw new LiveException(LiveException.LiveExceptionType.NONE);

        } finally {
            connection.disconnect();
        }

        return response;
    }

    /**
     * Posts with no body. Returns null when the response is not a JSON object.
     */
    public static JSONObject executePostRequest(String path, Context context) throws APIException,
            LiveException {

        String response = executePostRequest(path, null, context);

        if (response != null) {
            try {
                return new JSONObject(response);
			} catch (JSONException e) {
                return null;
			}
		} else {
			return null;
		}
	}

    /**
     * Returns the raw response text. On success a body that is not JSON is logged and still
     * returned, because response is assigned before parsing.
     */
    public static String executePostRequest(String path, JSONObject params, Context context)
            throws APIException, LiveException {

        new LiveConnectivityManager(context).validateInternetConnection();
        HttpURLConnection connection = getURLConnection(path, HostTrust.TRUST);

        if (connection == null) {
            return null;
        }

        String response = null;
        JSONObject responseJson = null;
        int responseCode = 0;

        try {

            connection.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a Content-Length.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            connection.setRequestProperty("Content-Type", "application/json");

            // With null params the request is sent with no body, but with the JSON Content-Type.
            if (params != null) {
                OutputStream out = connection.getOutputStream();
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }

            responseCode = connection.getResponseCode();
            // For error statuses the body comes from the error stream, so the server's error JSON
            // can be passed to the APIException.
            InputStream stream = responseCode > Commons.HTTP_STATUS_SUCCESS ? connection.getErrorStream() : connection.getInputStream();
            response = getResponseString(stream);
            responseJson = new JSONObject(response);
            stream.close();

            // The status check comes after parsing. If an error body is not JSON, the
            // JSONException branch throws the APIException instead, with no body.
            if (responseCode > Commons.HTTP_STATUS_SUCCESS) {
                connection.disconnect();
                throw new APIException(responseCode, context, responseJson);
            }

        } catch (IOException e) {
            if (e.getMessage().equals(TIMEOUT_MESSAGE)) {
                connection.disconnect();
                throw new APIException(Commons.HTTP_STATUS_TIMEOUT, context, responseJson);
            }
            throw new LiveException(LiveException.LiveExceptionType.NONE);
        } catch (JSONException e) {
            Log.e("LIVE", e.getMessage());
            if (responseCode > Commons.HTTP_STATUS_SUCCESS) {
                throw new APIException(responseCode, context, null);
            }
        } finally {
            connection.disconnect();
        }

        return response;
    }

    /**
     * Posts params to the URL and user taken from the Environment for Commons.DOMAIN, with the
     * chosen HostTrust. Returns null on success as well as when no connection opens. Errors are
     * reported only by exceptions.
     */
    public static JSONObject executePostRequest(JSONObject params, Context context,
                                                HostTrust hostTrust) throws APIException,
            LiveException {

        new LiveConnectivityManager(context).validateInternetConnection();
        String path = Environment.getInstance(Commons.DOMAIN).getZendeskURL();
        String zendeskUser = Environment.getInstance(Commons.DOMAIN).getZendeskUser();

        if (path == null) {
            throw new LiveException(LiveException.LiveExceptionType.NONE);
        }

        HttpURLConnection connection = getURLConnection(path, hostTrust);

        if (connection == null) {
            return null;
        }

        try {

            connection.setDoOutput(true);
			connection.setRequestProperty("Accept", "application/json");
			// StandardCharsets.UTF_8 prints as UTF-8, so the header reads
			// application/json;charset=UTF-8.
			connection.setRequestProperty("Content-Type", "application/json;charset=" + StandardCharsets.UTF_8);
            // The user string is Base64-encoded with NO_WRAP, so no line break ends up inside the
            // header value.
            connection.setRequestProperty("Authorization","Basic " + encodeAuthHeader(zendeskUser));

			OutputStream out = connection.getOutputStream();
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));

            int responseCode = connection.getResponseCode();
			if (responseCode > Commons.HTTP_STATUS_SUCCESS) {
                connection.disconnect();
                throw new APIException(responseCode, context, null);
            }

		} catch (UnsupportedEncodingException ignored) {
	    } catch (IOException ex) {
            if (ex.getMessage().equals(TIMEOUT_MESSAGE)) {
                connection.disconnect();
                throw new APIException(Commons.HTTP_STATUS_TIMEOUT, context, null);
            }
            throw new LiveException(LiveException.LiveExceptionType.NONE);
        } finally {

            if (connection != null) {
                connection.disconnect();
            }
        }

		return null;
    }

    //Tests whether the Temasys host is reachable
    public static JSONObject executePingTest(Context context) throws APIException,
            LiveException {

        // Unlike the other requests, this one makes no connectivity check, so it can run from the
        // reachability task.
        String path = "https://temasys.com.sg";

        HttpURLConnection connection = getURLConnection(path, HostTrust.TRUST);

        if (connection == null) {
            return null;
        }

        JSONObject responseJson = null;

        try {

            // These shorter timeouts replace the ones set in getURLConnection.
            connection.setConnectTimeout(Commons.HTTP_TIMEOUT_DURATION_PING);
            connection.setReadTimeout(Commons.HTTP_TIMEOUT_DURATION_PING);
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());

            // The input stream is read before the status. For error statuses, HttpURLConnection
            // throws an IOException here, so the status check below is reached only when the body
            // could be read.
            InputStream stream = connection.getInputStream();
            int responseCode = connection.getResponseCode();
            responseJson = new JSONObject(getResponseString(stream));

            if (responseCode > Commons.HTTP_STATUS_SUCCESS) {
                connection.disconnect();
                throw new APIException(responseCode, context, responseJson);
            }

        } catch (IOException e) {

            if (e.getMessage().equals(TIMEOUT_MESSAGE)) {
                connection.disconnect();
                throw new APIException(Commons.HTTP_STATUS_TIMEOUT, context, responseJson);
            }
        } catch (JSONException ignored) {
            // No response body
        } finally {
            connection.disconnect();
        }

        // Null unless the body parsed as a JSON object. A non-timeout IOException also falls
        // through to null without an exception.
        return responseJson;
    }

    public enum HostTrust {
        TRUST,
        NO_TRUST
    }

    /**
     * Returns null when the URL is malformed or the connection or socket factory cannot be set up.
     */
    private static HttpURLConnection getURLConnection(String path, HostTrust trust) {

        HttpURLConnection connection = null;

        try {

            URL url = new URL(path);

            if (trust.equals(HostTrust.NO_TRUST)) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                // With TRUST, a new TLSSocketFactory is installed as the process-wide default for
                // HttpsURLConnection before every connection is opened.
                HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
                connection = (HttpURLConnection) url.openConnection();
            }

            // Applied to every connection. The ping test overrides them afterwards.
            connection.setConnectTimeout(Commons.HTTP_TIMEOUT_DURATION);
            connection.setReadTimeout(Commons.HTTP_TIMEOUT_DURATION);

        } catch (IOException | NoSuchAlgorithmException | KeyManagementException ignored) {
            //No action required
        }

        return connection;
    }

    private static String encodeAuthHeader(String zendeskUser)
    {
        return Base64.encodeToString(zendeskUser.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Reads with the platform default charset and ends every line, including the last, with a
     * newline, so CRLF bodies come back with LF only.
     */
    private static String getResponseString(InputStream stream) throws IOException {

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String temp;
        StringBuilder response = new StringBuilder();
        while ((temp = bufferedReader.readLine()) != null) {
            response.append(temp);
            response.append('\n');
        }
        return response.toString();
    }
}
