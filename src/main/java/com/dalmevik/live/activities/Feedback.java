/*
 * Shows the feedback form in a WebView with JavaScript enabled and a native bridge named Android.
 * LoadFormTask takes ConferenceData from the application, or rebuilds it from the saved data link
 * when there is none. It then downloads this participant's form HTML, adds a stylesheet link to
 * the head and puts the script.js asset, wrapped in window.onload, before the closing body tag.
 * Any failure sends the user to Finish in a fresh task. The task starts on each resume until HTML
 * has loaded and is cancelled on pause.
 */
package com.dalmevik.live.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalmevik.live.R;
import com.dalmevik.live.application.AppBase;
import com.dalmevik.live.application.ConferenceData;
import com.dalmevik.live.exceptions.APIException;
import com.dalmevik.live.exceptions.LiveException;
import com.dalmevik.live.javascript_interface.FeedbackFormInterface;
import com.dalmevik.live.network.APIRequest;
import com.dalmevik.live.preferences.LivePreferences;
import com.dalmevik.live.utils.Tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends LiveActivity {
        /**
         * Null until a load succeeds; onResume checks it so that a pause and resume after success
         * does not fetch again.
         */
        private String htmlEntity;
    private WebView feedbackForm;
    private ProgressBar progressBar;

    private LoadFormTask loadFormTask;

    /**
     * Set by the task on any failure and read in onPostExecute, where it chooses Finish over
     * showing the form.
     */
    private boolean failed;

    /**
     * Sets the layout and initializes the progress bar and the feedback web view.
     * @param savedInstanceState Bundle object in which the activity 's
     *                           state is saved if it is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedbackForm = findViewById(R.id.wv_feedback);
        progressBar = findViewById(R.id.pb_feedback);

        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bg_setup_progress_bar_start),
                PorterDuff.Mode.SRC_IN);

         WebSettings webSettings = feedbackForm.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes FeedbackFormInterface to page scripts as the global object Android.
        feedbackForm.addJavascriptInterface(new FeedbackFormInterface(getApplication()), "Android");

        // Remote debugging of the WebView is turned on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }


    /**
     * Loads the feedback form if it has not been loaded yet.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (htmlEntity == null) {
            loadFormTask = new LoadFormTask(getApplication());
            loadFormTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (loadFormTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so htmlEntity stays null and the next
            // onResume starts a new load.
            loadFormTask.cancel(true);
            loadFormTask = null;
        }
    }

    class LoadFormTask extends AsyncTask<Void, Void, String> {

        private ConferenceData conferenceData;
        private Context context;

        /**
         * The ConferenceData is captured on the main thread when the task is built; null triggers
         * the rebuild in doInBackground.
         */
        LoadFormTask (Application application) {
            this.conferenceData = ((AppBase) application).getConferenceData();
            this.context = application.getApplicationContext();
        }
        @Override
        public String doInBackground(Void... voids) {
            String htmlEntity = null;
            try {
                // Rebuilds from the saved link with the same array layout Decision uses:
                // conference at 0, production tokbox at 1, test tokbox at 2.
                if(conferenceData == null) {
                    String dataURL = LivePreferences.getConferenceDataLink(Feedback.this);
                    String domain = Tool.getDomain(dataURL);
                    try {
                        JSONArray jsonArray = Tool.getConferenceInformation(getApplicationContext(), dataURL);

                        if (jsonArray == null || jsonArray.length() == 0) {
                            failed = true;
                            return null;
                        }

                        JSONObject conferenceJSON = jsonArray.getJSONObject(0);

                        if(conferenceJSON == null) {
                            failed = true;
                            return null;
                        }

                        JSONObject tokboxJSON = jsonArray.getJSONObject(1);
                        JSONObject tokboxTestJSON = jsonArray.getJSONObject(2);

                        if (tokboxJSON != null && tokboxTestJSON != null) {
                            conferenceData = new ConferenceData(conferenceJSON, tokboxJSON, tokboxTestJSON);
                            conferenceData.setDomain(domain);
                            ((AppBase) getApplication()).setConferenceData(conferenceData);
                        }

                    } catch (APIException | JSONException | LiveException e) {
                        failed = true;
                        return null;
                    }
                }
                // For example, participant id 7 and name A B request the feedback URL with
                // participant_id=7 and participant_name=A%20B; Uri.encode escapes the space.
                String feedbackInfo = APIRequest.executeGetRequestString(conferenceData.getFeedbackUrl(
                        ) + "?participant_id=" + conferenceData.getParticipantId() + "&" +
                        "participant_name=" + Uri.encode(conferenceData.getUserName()), context);
                if(feedbackInfo == null) {
                    failed = true;
                    return null;
                }
                // Modify html entity using css instead.
                htmlEntity = feedbackInfo.replace("<head>", "<head><LINK href=\"styles.css\"" +
                        " type=\"text/css\" rel=\"stylesheet\"/>");

                // The asset is read line by line and joined again with newline characters.
                InputStream fis = getAssets().open("script.js");
                // this will read data in utf 8
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(fis, StandardCharsets.UTF_8));
                StringBuilder jsBuilder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    jsBuilder.append(line).append("\n");
                }
                fis.close();
                reader.close();

                // Wrapping the script in window.onload makes it run after the page has loaded; it
                // is inserted before every "</body>" in the page.
                String js = "<script type='text/javascript'>\n" +
                        "window.onload = function() {" + jsBuilder.toString() + "}\n" +
                        "</script>";
                htmlEntity = htmlEntity.replace("</body>", js + "</body>");

            } catch (APIException | LiveException | IOException e) {
                failed = true;
            }

            return htmlEntity;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (failed) {
                Intent intent = new Intent(Feedback.this, Finish.class);
                // Clearing the task removes this screen, so back from Finish cannot return to a
                // form that failed to load.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else {
                Feedback.this.htmlEntity = result;
                progressBar.setVisibility(View.INVISIBLE);
                // The asset folder as base URL lets the relative styles.css link load from the
                // app's assets.
                feedbackForm.loadDataWithBaseURL("file:///android_asset/", htmlEntity, "text/html",
                        "UTF-8", null);
            }
        }
    }
}
