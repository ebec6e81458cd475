/*
 * Picks the first real screen of the app by fetching the conference data and routing on its
 * content. onResume takes the data URL from a deep link's query parameters or from the saved
 * preference, sets Commons.DOMAIN and starts GetInterviewDataTask. The task loads the conference
 * array and its location data in the background, then, on the main thread, chooses
 * launchActivityIntent or shows the retry view. A two-second timer and the task each set a flag,
 * and whichever finishes second launches the chosen intent, so this screen stays up for at least
 * two seconds.
 */
package com.dalmevik.live.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalmevik.live.R;
import com.dalmevik.live.application.AppBase;
import com.dalmevik.live.application.Commons;
import com.dalmevik.live.application.ConferenceData;
import com.dalmevik.live.exceptions.APIException;
import com.dalmevik.live.exceptions.LiveException;
import com.dalmevik.live.network.APIRequest;
import com.dalmevik.live.preferences.LivePreferences;
import com.dalmevik.live.utils.Environment;
import com.dalmevik.live.utils.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Decision extends LiveActivity {
    /**
     * Highest api_version this build handles; a larger value in the conference JSON shows the
     * update dialog instead of routing.
     */
    private static final int API_VERSION = 4;
    /**
     * Both flags are written on the main thread, by the timer's onFinish and by onPostExecute, so
     * each side's check-then-launch sees the other's write.
     */
    private boolean hasMinTimeElapsed;
    private boolean isDataRetrieved;
    /**
     * Null until the task chooses a screen; it stays null when the retry view or the update dialog
     * is shown, and launchNextActivity then does nothing.
     */
    private Intent launchActivityIntent;
    private boolean isRedirection;
    private String domain;

    /**
     * Initializes the GUI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decision);

        Button btnTryAgain = findViewById(R.id.btn_decision_try_again);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchConferenceData();
            }
        });
        ProgressBar loadingProgress = findViewById(R.id.pb_decision_loading);
        loadingProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bg_setup_progress_bar_start),
                PorterDuff.Mode.SRC_IN);

        ((AppBase) getApplication()).getTracker();

        // Wait for two seconds, if the entire sequence takes less time.
        CountDownTimer minDurationTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long l) {
                //do nothing
            }

            @Override
            public void onFinish() {
                hasMinTimeElapsed = true;
                if(isDataRetrieved) {
                    launchNextActivity();
                }
            }
        };
        minDurationTimer.start();
    }

    /**
     * The Data URL will be stored in the local preferences, so it is required to load
     * it in order to access the internet and query for the data.
     */
    @Override
    public void onResume() {
        super.onResume();
        String dataURL = null;

        // Reset on each resume so that an earlier link does not make a later run without a link
        // route to NotAvailable.
        isRedirection = false;
        //get data from redirection link
        Intent i = getIntent();
        Uri uri = i.getData();

        if (uri != null) {
            String conferenceID = uri.getQueryParameter("conferenceID");
            domain = uri.getQueryParameter("domain");
            String organization = uri.getQueryParameter("organization");

            // Only a link to a server of one of the app's environments is followed.
            if(conferenceID != null && domain != null && organization != null
                    && domain.equalsIgnoreCase(Environment.getInstance(domain).getDomain())
                    && organization.matches("[\\w-]+")) {
                // For example, organization acme and conferenceID 42 give an https URL whose host
                // is acme, a dot and the domain, with path /live_interview_conferences/42.json.
                dataURL = "https://" + organization + "." + domain +
                        "/live_interview_conferences/" + conferenceID + ".json";
                isRedirection = true;
                // Saved so that later launches without a link, and Feedback when the application
                // holds no ConferenceData, read the same URL.
                LivePreferences.saveConferenceDataLink(this, dataURL);
            }
        }
        else {
            dataURL = LivePreferences.getConferenceDataLink(this);
            // The domain is taken from the saved URL so that fillEnvironment picks the same
            // environment as the link did.
            domain = Tool.getDomain(dataURL);
        }
        fillEnvironment(domain);

        // A null URL, from a rejected link or from nothing saved, makes the task return at once
        // and route to NoInterviews.
        new GetInterviewDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                dataURL);
    }

    /**
     * Maps each known domain to its Environment and falls back to the default instance for any
     * other value or null; the result goes into the static Commons.DOMAIN, which is shared across
     * the app.
     */
    private void fillEnvironment(String domain) {
        Environment env;
        if(domain != null) {
            switch (domain) {
                case "wopow.co":
                    env = Environment.getInstance("wopow.co");
                    break;
                case "wapow.co":
                    env = Environment.getInstance("wapow.co");
                    break;
                case "uatwepowapp.com":
                    env = Environment.getInstance("uatwepowapp.com");
                    break;
                case "pdwepowapp.com":
                    env = Environment.getInstance("pdwepowapp.com");
                    break;
                case "dalmevik.biz":
                    env = Environment.getInstance("dalmevik.biz");
                    break;
                default:
                    env = Environment.getInstance("wepowapp.com");
            }
        } else {
            env = Environment.getInstance("wepowapp.com");
        }
        Commons.DOMAIN = env.getDomain();
    }

    /**
     * Fetches the ConferenceData from the RESTful server and determines the activity that
     * needs to be launched next.
     */
    private void fetchConferenceData() {
        findViewById(R.id.tv_decision_loading_info).setVisibility(View.VISIBLE);
        findViewById(R.id.pb_decision_loading).setVisibility(View.VISIBLE);

        findViewById(R.id.btn_decision_try_again).setVisibility(View.GONE);
        findViewById(R.id.tv_decision_error_header).setVisibility(View.GONE);
        findViewById(R.id.tv_decision_error_cause_message).setVisibility(View.GONE);
        findViewById(R.id.tv_decision_error_cause_header).setVisibility(View.GONE);
        findViewById(R.id.iv_decision_error).setVisibility(View.GONE);

        // Retry calls onResume directly rather than through the lifecycle, so the intent is read
        // again and a new task starts; the views are reset first so that the loading state shows.
        onResume();
    }

    /**
     * Saves the conference service version into local preferences
     * @param version conference service version
     */
    private void saveConferenceServiceVersion(String version) {
        // Any value other than AZURE in any letter case, including the AWS default, stores false.
        boolean isAzureEnvironment = version.equalsIgnoreCase("AZURE");
        LivePreferences.saveIsAzureEnvironment(this, isAzureEnvironment);
    }

    /**
     * Chooses the activity shown when the interview is not available, depending on whether
     * the app was opened from a redirection link.
     */
    private void handleInterviewNotAvailable() {
        // A link that pointed at an unavailable interview shows NotAvailable; a saved link shows
        // NoInterviews.
        if (isRedirection) {
            launchActivityIntent = new Intent(getApplicationContext(), NotAvailable.class);
        } else {
            launchActivityIntent = new Intent(getApplicationContext(), NoInterviews.class);
        }
    }

    /**
     * If the Intent was created, launch it in a new, cleared task so that it is the first
     * activity in the stack.
     */
    private void launchNextActivity() {
        if (launchActivityIntent != null) {
            // Clearing the task makes the next screen the only one on the stack, so back cannot
            // return to this screen.
            launchActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchActivityIntent);
        }
    }

    /**
     * Shows a message in the activity suggesting the user to try again to fetch data if there
     * was a network conectivity problem.
     */
    private void showNetworkErrorUI() {
        findViewById(R.id.tv_decision_loading_info).setVisibility(View.GONE);
        findViewById(R.id.pb_decision_loading).setVisibility(View.GONE);
        findViewById(R.id.btn_decision_try_again).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_decision_error_header).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_decision_error_cause_message).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_decision_error_cause_header).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_decision_error).setVisibility(View.VISIBLE);
    }

    /**
     * Shows an AlertDialog that will allow the user to launch Google Play to update the app.
     */
    private void showUpdateAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so its only way out is the store button.
        builder.setTitle(R.string.decision_update_alert_title)
                .setMessage(R.string.decision_update_alert_message)
                .setCancelable(false)
                .setPositiveButton(R.string.decision_update_alert_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = getPackageName();
                        try {
                            // The market scheme opens the Play Store app; if no app handles it,
                            // the store's web page is opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                });
        AlertDialog updateAlert = builder.create();
        updateAlert.show();
    }

    /**
     * This asynchronous task will query the RESTful server for the interview data, the tokens
     * for the testing and production OpenTok rooms, and the location data. The conference
     * service version is saved into the local preferences.
     */
    class GetInterviewDataTask extends AsyncTask<String, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes those writes
         * visible on the main thread.
         */
        JSONObject conferenceJSON;
        JSONObject tokboxJSON;
        JSONObject tokboxTestJSON;
        JSONObject locationJSON;
        APIException apiException;

        boolean networkError;
        int apiVersion;
        String conferenceDataURL;

        @Override
        protected Void doInBackground(String... uri) {
            try {
                conferenceDataURL = uri[0];
                if (conferenceDataURL == null) {
                    return null;
                }

                // Expected layout: index 0 is the conference, 1 the production tokbox data and 2
                // the test tokbox data. An array shorter than three makes getJSONObject throw
                // JSONException, which is handled as a network error.
                JSONArray jsonArray = Tool.getConferenceInformation(getApplicationContext(), conferenceDataURL);

                if (jsonArray != null && jsonArray.length() != 0) {
                    conferenceJSON = jsonArray.getJSONObject(0);
                    if (conferenceJSON == null) {
                        networkError = true;
                        return null;
                    }

                    // A missing api_version throws JSONException, which is also treated as a
                    // network error.
                    apiVersion = conferenceJSON.getInt("api_version");
                    // conference_service_version is optional and defaults to AWS when missing
                    String conferenceServiceVersion = conferenceJSON.optString("conference_service_version", "AWS");
                    saveConferenceServiceVersion(conferenceServiceVersion);
                    tokboxJSON = jsonArray.getJSONObject(1);
                    tokboxTestJSON = jsonArray.getJSONObject(2);
                }
                // If JSONArray is empty there is no interview linked to the device
                else {
                    // A null or empty array leaves every JSON field null with networkError false,
                    // so onPostExecute routes to NotSupported because the URL was set.
                    networkError = false;
                    return null;
                }
            }
            catch (APIException e) {
                apiException = e;
                networkError = true;
            }
            catch (LiveException e) {
                networkError = true;
            }
            catch (JSONException e) {
                networkError = true;
            }

            // Runs whenever the conference object was read, even if a later step failed. Any
            // failure here clears conferenceJSON, so onPostExecute takes the error branch.
            if(conferenceJSON != null) {
                try {
                    JSONObject links = conferenceJSON.getJSONObject("_links");
                    JSONObject location = links.getJSONObject("dalmevik:support:geolocate");
                    String href = location.getString("href");
                    locationJSON = APIRequest.executeGetRequest(href,
                            getApplicationContext());
                    // The location result is placed inside the conference JSON under location_data
                    // before ConferenceData is built from it.
                    conferenceJSON.put("location_data", locationJSON);

                } catch (APIException | JSONException | LiveException e) {
                    conferenceJSON = null;
                    networkError = true;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute (Void result) {
            super.onPostExecute(result);

            // Set on every outcome, so the timer's onFinish launches whatever was chosen, or
            // nothing when launchActivityIntent is null.
            isDataRetrieved = true;

            if(conferenceJSON != null && tokboxJSON != null && tokboxTestJSON != null) {
                // With API_VERSION 4, an api_version of 5 shows the update dialog and stores no
                // ConferenceData; a value of 4 or less goes on to routing.
                if (API_VERSION < apiVersion) {
                    showUpdateAlert();
                    return;
                }

                ConferenceData conferenceData = new ConferenceData(conferenceJSON, tokboxJSON, tokboxTestJSON);
                conferenceData.setDomain(domain);
                ((AppBase) getApplication()).setConferenceData(conferenceData);
                try {
                    // A missing language field is only logged; the locale is not saved and routing
                    // still continues.
                    LivePreferences.saveLocale(getApplicationContext(), conferenceJSON.getString("language"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An anonymized conference shows NotAvailable whatever its status.
                if (conferenceData.isAnonymized()) {
                    launchActivityIntent = new Intent(getApplicationContext(), NotAvailable.class);
                } else {
                    String status = conferenceData.getStatus();

                    switch (status) {
                        case "scheduled":
                            launchActivityIntent = new Intent(getApplicationContext(), RoomClosed.class);
                            break;

                        case "open":
                            launchActivityIntent = new Intent(getApplicationContext(), Welcome.class);
                            break;

                        default:
                            // Any other status clears the saved link, so that a later launch
                            // without a link finds none and shows NoInterviews.
                            LivePreferences.saveConferenceDataLink(getApplicationContext(), null);
                            handleInterviewNotAvailable();
                    }
                }
            }
            else {
                // Without full data, a network error comes first, then a missing URL shows
                // NoInterviews, and anything else, such as an empty array, shows NotSupported.
                if(networkError) {
                    handleNetworkErrors();
                }
                else if (conferenceDataURL == null) {
                    launchActivityIntent = new Intent(getApplicationContext(), NoInterviews.class);
                } else {
                    launchActivityIntent = new Intent(getApplicationContext(), NotSupported.class);
                }
            }

            // If the timer has not finished yet, its onFinish performs the launch instead.
            if(hasMinTimeElapsed) {
                launchNextActivity();
            }
        }

        private void handleNetworkErrors() {
            if (apiException != null) {
                // API error code 402 opens PreparingRoom; other API codes and non-API failures
                // show the retry view and launch nothing.
                if (apiException.getErrorCode() == 402) {
                    launchActivityIntent = new Intent(getApplicationContext(), PreparingRoom.class);
                } else {
                    showNetworkErrorUI();
                }
            } else {
                showNetworkErrorUI();
            }
        }
    }
}
