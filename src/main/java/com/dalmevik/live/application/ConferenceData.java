/*
 * Turns the JSON describing a live interview conference, plus two session objects, into flat
 * fields read through getters. Each group of fields is read in its own try block that swallows
 * JSONException. A missing key therefore leaves the rest of that group at null or false, while the
 * other groups still load. A random tracking id is made once per instance. The participant id,
 * user name and domain are filled in later through setters.
 */
package com.dalmevik.live.application;

import com.dalmevik.live.call.model.PhoneNumber;
import com.dalmevik.live.utils.DateFormatter;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.dalmevik.live.application.Commons.*;

public class ConferenceData {

    private String userName;
    private String domain;
    private String accessCode;
    private String feedbackUrl;
    private String eventLoggingUrl;
    private String token;
    private String systemTestToken;
    private String sessionId;
    private String systemTestSessionId;
    private String position;
    private String dateTime;
    private String orgSubdomain;
    private String participantIdTracker;
    private String participantId;
    private String country;
    private String city;
    private String roomId;
    private String status;
    private ArrayList<PhoneNumber> phoneNumbers;
    private String conferenceId;
    private String timeZone;
    private boolean isRecorded;
    private boolean isJoinByPhoneAvailable;
    private boolean anonymized;


    /**
     * The two session objects are read only when the conference has a room_id. Without one they
     * are never touched and may even be null.
     */
    public ConferenceData(JSONObject interviewConference, JSONObject dalmevikSession, JSONObject systemTestSession) {

        try {
            status = interviewConference.getString(API_ROOM_STATUS);
        } catch (JSONException e) {
        }
        // A missing anonymized flag defaults to false instead of throwing.
        anonymized = interviewConference.optBoolean(API_ROOM_ANONYMIZED, false);

        try {
            roomId = interviewConference.getString(API_ROOM_ID);
        } catch (JSONException e) {
        }
        // All four ids and tokens share one try block. If systemTestSession lacks session_id, none
        // of the four is set, not even the dalmevik session ones.
        if (roomId != null) {
            try {
                systemTestSessionId = systemTestSession.getString(API_SESSION_ID);
                systemTestToken = systemTestSession.getString(API_TOKEN);
                sessionId = dalmevikSession.getString(API_SESSION_ID);
                token = dalmevikSession.getString(API_TOKEN);
            } catch (JSONException e) {
            }
        }

        try {
            conferenceId = interviewConference.getString(API_ID);
            // The nested lookup runs _embedded, then "dalmevik:live-interview", then title. A
            // failure here also skips the subdomain, date, time zone, recording flag and both URLs
            // after it.
            position = interviewConference.getJSONObject(API_EMBEDDED).getJSONObject(API_PREFIX + API_SEPARATOR + API_LIVE_INTERVIEW).getString(API_INTERVIEW_TITLE);
            orgSubdomain = interviewConference.getJSONObject(API_EMBEDDED).getJSONObject(API_PREFIX + API_SEPARATOR + API_ORGANIZATION).getString(API_SUBDOMAIN);
            dateTime = DateFormatter.formatDate(interviewConference.getString(API_INTERVIEW_START_DATE));
            timeZone = interviewConference.getString(API_FULL_TIME_ZONE);
            isRecorded = interviewConference.getBoolean(API_RECORDING_ENABLED);
            JSONObject links = interviewConference.getJSONObject(API_LINKS);
            // Link keys resolve to "dalmevik:live-interview-conference:feedback-form" and
            // "dalmevik:live-interview-conference:log-event". Each of them holds its URL under
            // href.
            feedbackUrl = links.getJSONObject(API_PREFIX + API_SEPARATOR + API_LIVE_INTERVIEW_CONFERENCE + API_SEPARATOR + API_FEEDBACK_FORM).getString(API_REFERENCE);
            eventLoggingUrl = links.getJSONObject(API_PREFIX + API_SEPARATOR + API_LIVE_INTERVIEW_CONFERENCE + API_SEPARATOR + API_EVENT_LOGGER).getString(API_REFERENCE);
            feedbackUrl = interviewConference.getJSONObject(API_LINKS).getJSONObject(API_PREFIX + API_SEPARATOR + API_LIVE_INTERVIEW_CONFERENCE + API_SEPARATOR + API_FEEDBACK_FORM).getString(API_REFERENCE);
        } catch (JSONException e) {
        }

        // The flag becomes true only if the phone code and every phone line parse. A failure
        // partway through can still leave accessCode set.
        try {
            setJoinByPhoneDetails(interviewConference);
            isJoinByPhoneAvailable = true;
        } catch (JSONException e) {
            //ignore
        }

        // This is generated fresh for each instance. participantId, by contrast, stays null until
        // setParticipantId is called.
        participantIdTracker = UUID.randomUUID().toString();

        try {
            // location_data is optional; without it, country and city stay null.
            JSONObject locationData = interviewConference.getJSONObject("location_data");
            country = locationData.getString("country_code");
            city = locationData.getString("city");
        } catch (JSONException e) {
            //ignore
        }
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getSystemTestSessionId() {
        return systemTestSessionId;
    }

    public String getSystemTestToken() {
        return systemTestToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    public String getStatus() {
        return status;
    }

    public String getPosition() {
        return position;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public String getOrgSubdomain() {
        return orgSubdomain;
    }

    public boolean isRecorded() {
        return isRecorded;
    }

    public String getParticipantIdTracker() {
        return participantIdTracker;
    }

    /**
     * Each call replaces the id with a new random UUID.
     */
    public void setParticipantId() {
        this.participantId = UUID.randomUUID().toString();
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public String getEventLoggingUrl() {
        return eventLoggingUrl;
    }

    /**
     * Throws on the first missing key or bad entry. If it fails before the loop, phoneNumbers
     * stays null. If it fails inside the loop, the list keeps only the lines parsed before the
     * failure.
     */
    private void setJoinByPhoneDetails(JSONObject interviewConference) throws JSONException {
        accessCode = interviewConference.getString(API_PHONE_CODE);
        JSONArray phoneLines = interviewConference.getJSONObject(API_EMBEDDED).getJSONArray(API_PREFIX + API_SEPARATOR + API_LIVE_INTERVIEW_CONFERENCE + API_SEPARATOR + API_PHONE_LINES);
        phoneNumbers = new ArrayList<>();
        for (int i = 0; i < phoneLines.length(); i++) {
            JSONObject phoneLine = phoneLines.getJSONObject(i);
            PhoneNumber number = new PhoneNumber(phoneLine);
            phoneNumbers.add(number);
        }
    }

    /**
     * Returns null when the conference has no phone data. Otherwise it returns the internal list
     * itself, so changes made by callers affect this object.
     */
    public ArrayList<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public String getPhoneExtension() {
        return accessCode;
    }

    public boolean isJoinByPhoneAvailable() {
        return isJoinByPhoneAvailable;
    }

    public boolean isAnonymized() {
        return anonymized;
    }
}
