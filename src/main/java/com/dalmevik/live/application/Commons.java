/*
 * Constants shared across the app: backend domain choices, help-desk endpoints, the pieces from
 * which namespaced JSON keys are built, JSON field names, HTTP status codes, runtime permissions
 * and network timeouts. DOMAIN and PERMISSIONS are the only non-final fields, so any code can
 * reassign them at run time. DOMAIN starts out as the Azure production domain.
 */
package com.dalmevik.live.application;

import android.Manifest;

public class Commons {

	public static final String APPNAME = "LIVE";

	//region domains
	public static String DOMAIN = Commons.DOMAIN_PRODUCTION_AZURE;
	/**
	 * There are three environments for each hosting variant. The AWS production domain is named
	 * DOMAIN_PRODUCTION, with no suffix.
	 */
	public static final String DOMAIN_STAGING_AWS = "staging-aws.example";
	public static final String DOMAIN_INTEGRATION_AWS = "integration-aws.example";
	public static final String DOMAIN_PRODUCTION = "production-aws.example";
	public static final String DOMAIN_STAGING_AZURE = "staging-azure.example";
	public static final String DOMAIN_INTEGRATION_AZURE = "integration-azure.example";
	public static final String DOMAIN_PRODUCTION_AZURE = "production-azure.example";
	//endregion

	//region urls
	public static final String JSON_SUPPORT_USER_STAGE = "agent@support.example/token:YOUR_STAGE_SUPPORT_API_TOKEN";
	/**
	 * Each help-desk URL pairs with the _USER string of the same environment above or beside it.
	 */
	public static final String JSON_SUPPORT_STAGE = "https://helpdesk-stage.example/api/v2/tickets.json";
	public static final String JSON_SUPPORT_USER = "agent@support.example/token:YOUR_SUPPORT_API_TOKEN"; //PRODUCTION
	public static final String JSON_SUPPORT = "https://helpdesk.example/api/v2/tickets.json"; //PRODUCTION
	/**
	 * These two build namespaced keys. For example, API_PREFIX + API_SEPARATOR + API_ORGANIZATION
	 * gives "dalmevik:organization".
	 */
	public static final String API_PREFIX = "dalmevik";
	public static final String API_SEPARATOR = ":";
	/**
	 * With the prefix this gives "dalmevik:live-interview-conference". That is the stem of keys
	 * such as "dalmevik:live-interview-conference:feedback-form".
	 */
	public static final String API_LIVE_INTERVIEW_CONFERENCE = "live-interview-conference";
	public static final String API_URL_SEPARATOR = "/";
	public static final String API_CONFERENCE_SERVICE_VERSION = "conference_service_version";
	public static final String API_CONFERENCE_SERVICE_VERSION_AWS = "AWS";
	public static final String API_CONFERENCE_SERVICE_VERSION_AZURE = "AZURE";

	//Model Fields
	public static final String API_EMBEDDED = "_embedded";
	/**
	 * _embedded and _links hold nested objects keyed by the namespaced names built from the pieces
	 * above.
	 */
	public static final String API_LINKS = "_links";
	public static final String API_LANGUAGE = "language";
	public static final String API_VERSION = "api_version";
	public static final String API_ERROR = "error_type";
	public static final String API_ERROR_ATTRIBUTE_KEY = "attribute_key";
	public static final String API_INTERVIEW_START_DATE = "start_date";
	public static final String API_RECORDING_ENABLED = "recording_enabled";
	public static final String API_INTERVIEW_TITLE = "title";
	public static final String API_FULL_TIME_ZONE = "full_time_zone";
	public static final String API_LOCATION = "geolocate";
	public static final String API_REFERENCE = "href";
	public static final String API_COUNTRY_ISO_NAME = "iso_name";
	public static final String API_ID = "id";
	public static final String API_LIVE_INTERVIEW = "live-interview";
	/**
	 * The leading hyphen matters: API_LIVE_INTERVIEW + API_LIVE_CONFERENCE yields
	 * "live-interview-conference", the same text as API_LIVE_INTERVIEW_CONFERENCE.
	 */
	public static final String API_LIVE_CONFERENCE = "-conference";
	public static final String API_LIVE_CONFERENCES = "live_interview_conferences";
	public static final String API_PHONE_NUMBER = "number";
	public static final String API_PHONE_CODE = "phone_code";
	public static final String API_PHONE_LINES = "phone-lines";
	public static final String API_ORGANIZATION = "organization";
	public static final String API_SUBDOMAIN = "subdomain";
	public static final String API_TOKEN = "token";
	public static final String API_SESSION_ID = "session_id";
	public static final String API_FEEDBACK_FORM = "feedback-form";
	public static final String API_EVENT_LOGGER = "log-event";
	public static final String API_ROOM_ID = "room_id";
	public static final String API_ROOM_STATUS = "status";
	public static final String API_ROOM_STATUS_OPEN = "open";
	public static final String API_ROOM_STATUS_SCHEDULED = "scheduled";
	public static final String API_ROOM_ANONYMIZED = "anonymized";
	public static final String API_SUPPORT = "support";
	/**
	 * 401 is Unauthorized and 408 is Request Timeout. 299 is the highest code in the 2xx success
	 * class.
	 */
	public static final int HTTP_STATUS_UNAUTHORIZED = 401;
	public static final int HTTP_STATUS_TIMEOUT = 408;
	public static final int HTTP_STATUS_SUCCESS = 299;

	//Permissions
	public static final int MY_PERMISSIONS_REQUEST = 1;
	public static String[] PERMISSIONS = {
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CALL_PHONE};
	public static final String MY_PERMISSION_STATUS = "permission_status";
	public static final int MY_PERMISSION_STATUS_MY_ACTIVITY = 1;
	public static final int MY_PERMISSION_STATUS_OTHER_ACTIVITY = 2;

	/**
	 * This is the key of the display name inside a JSON room message; Peer.setName(Object) reads
	 * it.
	 */
	public static final String ROOM_MESSAGE_DISPLAY_NAME = "displayName";

	//Timeouts
	public static final int HTTP_TIMEOUT_DURATION = 10000;
	/**
	 * The ping timeout is half the general HTTP timeout.
	 */
	public static final int HTTP_TIMEOUT_DURATION_PING = 5000;

}
