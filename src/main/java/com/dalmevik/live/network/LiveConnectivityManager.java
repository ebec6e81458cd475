/*
 * Checks the device's active network before requests are made, and reports its type.
 * validateInternetConnection throws NO_INTERNET when nothing is connected. On a mobile network
 * with a listener present, it also starts a background ping through APIRequest.executePingTest and
 * reports the result to that listener.
 */
package com.dalmevik.live.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.dalmevik.live.application.Commons;
import com.dalmevik.live.exceptions.APIException;
import com.dalmevik.live.exceptions.LiveException;

public class LiveConnectivityManager {

    private Context context;
    private MobileReachabilityListener mobileReachabilityListener;

    public LiveConnectivityManager(Context context) {
        this.context = context;
    }

    /**
     * Returns a ConnectivityManager TYPE_ constant. The reachability ping runs in the background,
     * so its result arrives later through the listener and not in this return value.
     */
    public int validateInternetConnection() throws LiveException {

        NetworkInfo networkInfo = LiveConnectivityManager.getNetworkInfo(context);

        if (networkInfo == null || !networkInfo.isConnected()) {
            throw new LiveException(LiveException.LiveExceptionType.NO_INTERNET);
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && mobileReachabilityListener != null) {
            new MobileReachabilityTestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return networkInfo.getType();
    }

    private static NetworkInfo getNetworkInfo(Context context) {

        ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            return connectivityManager.getActiveNetworkInfo();
        }

        return null;
    }

    /**
     * Does not check isConnected. Any network type that is not mobile, including ethernet, is
     * reported as wifi.
     */
    public static String getNetworkType(Context context) {

        NetworkInfo networkInfo = LiveConnectivityManager.getNetworkInfo(context);

        if (networkInfo == null) {
            return "none";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "cellular";
        } else {
            return "wifi";
        }
    }

    public interface MobileReachabilityListener {
        void onMobileReachabilityTestComplete(boolean reachable);
    }

    private class MobileReachabilityTestTask extends AsyncTask<Void, Void, Void> {

        /**
         * The callback runs on the background thread. Error statuses other than a timeout, and any
         * LiveException, lead to no callback at all.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            //Reports reachable on a successful ping, unreachable on a timeout
            try {

                // Returning without an exception counts as reachable, even when the body is not
                // JSON and the ping returns null.
                APIRequest.executePingTest(context);
                mobileReachabilityListener.onMobileReachabilityTestComplete(true);

            } catch (APIException e) {

                if (e.getErrorCode() == Commons.HTTP_STATUS_TIMEOUT) {
                    mobileReachabilityListener.onMobileReachabilityTestComplete(false);
                }

            } catch (LiveException e) {
                Log.e("LIVE", e.getMessage());
            }

            return null;
        }
    }
}
