/*
 * Static helpers without shared state: permission checks, switching the app's resource locale,
 * fetching a conference with its two token responses, and cutting a URL down to its last two host
 * labels.
 */
package com.dalmevik.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;

import com.dalmevik.live.exceptions.APIException;
import com.dalmevik.live.exceptions.LiveException;
import com.dalmevik.live.network.APIRequest;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tool {

    /**
     * Returns false at the first permission not granted; a null context or null array skips the
     * loop and yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when a rationale should be shown for every permission, or when activity or
     * permissions is null.
     */
    public static boolean hasRationalePermission(Activity activity, String... permissions) {
        if (activity != null && permissions != null) {
            for (String permission : permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static void setLocale(String lang, Context currentContext) {

        Locale locale;

        // For example "en_US" becomes language en and country US, while "zh-TW" keeps only zh and
        // drops the region; any other tag is used whole as the language.
        if(lang.contains("_")) {
            String[] parts = lang.split("_");
            locale = new Locale(parts[0], parts[1]);
        } else if(lang.startsWith("zh")) {
            String[] parts = lang.split("-");
            locale = new Locale(parts[0]);
        } else {
            locale = new Locale(lang);
        }

        Resources res = currentContext.getResources();

        DisplayMetrics dm = res.getDisplayMetrics();

        Configuration conf = res.getConfiguration();

        conf.locale = locale;

        // Changes the configuration of this context's Resources in place, so strings loaded
        // through it afterwards use the new locale.
        res.updateConfiguration(conf, dm);
    }

    /**
     * Result order is conference, token response, test token response; a null URL gives an empty
     * array and a null GET response gives null.
     */
    public static JSONArray getConferenceInformation (Context context, String conferenceDataURL) throws APIException, LiveException, JSONException {
        JSONArray conferenceInformation = new JSONArray();
        if (conferenceDataURL != null) {
            JSONObject conference = APIRequest.executeGetRequest(conferenceDataURL, context);
            if (conference == null) {
                return null;
            }
            conferenceInformation.put(conference);
            // Both POST targets come from link entries under _links; a missing entry throws
            // JSONException to the caller.
            String openTokenHref = conference.getJSONObject("_links").getJSONObject("dalmevik:live-interview-conference:opentok-token").getString("href");
            String openTestTokenHref = conference.getJSONObject("_links").getJSONObject("dalmevik:live-interview-conference:opentok-test-token").getString("href");
            conferenceInformation.put(APIRequest.executePostRequest(openTokenHref, context));
            conferenceInformation.put(APIRequest.executePostRequest(openTestTokenHref, context));
        }
        return conferenceInformation;
    }

    public static String getDomain(String url) {
        if (url != null) {
            String domain = url.split("/")[2]; // Eliminate the scheme and the path
            String[] domainArray = domain.split("\\.");
            domain = domainArray[domainArray.length - 2] + "." + domainArray[domainArray.length - 1]; // Eliminate subdomains
            return domain;
        }
        return null;
    }
}
