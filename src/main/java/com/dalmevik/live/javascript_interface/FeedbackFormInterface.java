/*
 * Lets a web page post form data through the app: page script calls either bridge method with a
 * URL, a method and a URL-encoded query string, and a SubmitFormTask builds JSON from it and posts
 * it through APIRequest. The isRequesting and feedbackCompleted fields are shared by all tasks of
 * one instance, and decide whether another feedback submission may start and whether a finished
 * post opens Finish in a new, cleared task.
 */
package com.dalmevik.live.javascript_interface;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.dalmevik.live.activities.Finish;
import com.dalmevik.live.network.APIRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFormInterface {

    private Application application;
    /**
     * Blocks a second feedback submission. It is cleared when a post fails, or when a task ends
     * while feedbackCompleted is still false.
     */
    private boolean isRequesting;
    private static final String TRACKING_DATA_KEY = "tracking_data",
                                FEEDBACK_PARTICIPANT_NAME = "participant_name",
                                FEEDBACK_MESSAGE_KEY = "message";
    /**
     * Pairs with one of these keys are nested under live_interview_conference_feedback in the
     * posted JSON; every other key goes at the top level.
     */
    private ArrayList<String> feedbackKeys;
    /**
     * Set only by submitFeedbackForm and never cleared in this class; onPostExecute opens Finish
     * only when it is true.
     */
    private boolean feedbackCompleted;

    public FeedbackFormInterface(Application application) {
        this.application = application;
        isRequesting = false;
        feedbackKeys = new ArrayList<>();
        feedbackKeys.add(TRACKING_DATA_KEY);
        feedbackKeys.add("participant_id");
        feedbackKeys.add(FEEDBACK_PARTICIPANT_NAME);
        feedbackKeys.add("service_rating");
        feedbackKeys.add(FEEDBACK_MESSAGE_KEY);
    }

    @JavascriptInterface
    public void submitFeedbackForm(String url, String method, String data) {
        if (!isRequesting) {
            isRequesting = true;
            feedbackCompleted = true;
            submitForm(url, method, data);
        }
    }

    @JavascriptInterface
    public void submitServiceRating(String url, String method, String data) {
        // Skips the isRequesting guard and leaves feedbackCompleted unchanged, so ratings can be
        // posted any number of times.
        submitForm(url, method, data);
    }

    private void submitForm(String url, String method, String data) {
        new SubmitFormTask(url, method, data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class SubmitFormTask extends AsyncTask<Void, Void, Void> {

        private String action, method, data;
        private boolean requestFailed;

        SubmitFormTask(String url, String method, String data) {
            action = url;
            this.method = method;
            this.data = data;
        }

        @Override
        public Void doInBackground(Void... voids) {

            try {

                // Every occurrence of the bare key gets the platform put before its value: with
                // release 13, feedback[os]=&a=1 becomes feedback[os]=Android,13&a=1.
                String platformfeedback = "feedback[os]=";
                String androidData = platformfeedback + "Android," + Build.VERSION.RELEASE;
                data = data.replace(platformfeedback, androidData);
                JSONObject postdata = getFormattedData(data);
                // The response body is ignored. Only an exception, including an APIException for
                // an error status, marks the post as failed.
                APIRequest.executePostRequest(action, postdata, application.getApplicationContext());

            } catch (Exception e) {
                e.printStackTrace();
                requestFailed = true;
                isRequesting = false;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            if (!requestFailed && feedbackCompleted) {

                Intent intent = new Intent(application.getApplicationContext(), Finish.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                application.getApplicationContext().startActivity(intent);

            } else {
                isRequesting = false;
            }
        }

        private JSONObject getFormattedData(String data) {

            JSONObject formattedData = new JSONObject();
            JSONObject feedbackData = new JSONObject();


            // Example: feedback[message]=Hi%20there gives the key message (the text between the
            // first [ and the ]) and the value Hi there, which goes in the nested object;
            // token=abc stays at the top level.
            String[] paramsArray = data.split("&");

            try  {

                // JSONObject.put replaces an existing key, so a repeated key keeps its last value.
                for (String params : paramsArray) {

                    String[] split = params.split("=");
                    String[] bracketSplit = split[0].split("\\[");
                    String key = bracketSplit.length == 1 ? bracketSplit[0] : bracketSplit[1].split("]")[0];

                    // A pair with no value, such as a or a=, splits to one element because split
                    // drops trailing empty strings, and it is stored as an empty string.
                    if (split.length == 1) {

                        if (feedbackKeys.contains(key)) {
                            feedbackData.put(key, "");
                        } else {
                            formattedData.put(key, "");
                        }

                    } else {

                        if (feedbackKeys.contains(key)) {

                            // Only these two fields are URL-decoded. All other values are stored
                            // still encoded.
                            if (key.equals(FEEDBACK_MESSAGE_KEY)
                                ||
                               key.equals(FEEDBACK_PARTICIPANT_NAME)) {
                                split[1] = URLDecoder.decode(split[1], "UTF-8");
                            }

                            feedbackData.put(key, split[1]);

                        } else {
                            formattedData.put(key, split[1]);
                        }
                    }
                }

                formattedData.put("live_interview_conference_feedback", feedbackData);

            } catch (JSONException | UnsupportedEncodingException e) {
                // never happen
            }

            return formattedData;
        }
    }
}
