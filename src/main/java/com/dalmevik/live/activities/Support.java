/*
 * Lets the candidate write a message to support and shows whether it was delivered. onCreate binds
 * the three input fields, the status label and the send button. A click packs the fields into a
 * JSON ticket and hands it to SendTicketTask, which posts it off the main thread and then writes
 * the outcome into the status label. Each click starts a separate task.
 */
package com.dalmevik.live.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmevik.live.R;
import com.dalmevik.live.exceptions.APIException;
import com.dalmevik.live.exceptions.LiveException;
import com.dalmevik.live.network.APIRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Support extends LiveActivity implements View.OnClickListener {

    private EditText name;
    private EditText email;
    private EditText message;
    private TextView status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        name = findViewById(R.id.et_support_name);
        email = findViewById(R.id.et_support_email);
        message = findViewById(R.id.et_support_message);
        status = findViewById(R.id.tv_support_status);
        findViewById(R.id.btn_support_send).setOnClickListener(this);
    }

    /**
     * Sends the candidate's message to the helpdesk as a ticket.
     */
    @Override
    public void onClick(View view) {
        try {
            // The request body nests as {"ticket": {"subject", "comment": {"body"}, "requester":
            // {"name", "email"}}}, and the outer "ticket" wrapper is added when the task is
            // started below.
            JSONObject ticket = new JSONObject()
                    .put("subject", getString(R.string.support_subject))
                    .put("comment", new JSONObject().put("body", message.getText().toString()))
                    .put("requester", new JSONObject()
                            .put("name", name.getText().toString())
                            .put("email", email.getText().toString()));
            // THREAD_POOL_EXECUTOR lets several sends run at once instead of queueing behind other
            // AsyncTasks on the serial default executor.
            new SendTicketTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new JSONObject().put("ticket", ticket));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the ticket to the helpdesk of the environment and shows whether it was sent.
     */
    class SendTicketTask extends AsyncTask<JSONObject, Void, Boolean> {

        @Override
        protected Boolean doInBackground(JSONObject... ticket) {
            try {
                // Only the first argument is posted, and any APIException or LiveException is
                // reported as not sent rather than thrown.
                APIRequest.executePostRequest(ticket[0], getApplicationContext(), APIRequest.HostTrust.TRUST);
                return true;
            } catch (APIException | LiveException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            status.setText(sent ? R.string.support_sent : R.string.support_not_sent);
        }
    }
}
