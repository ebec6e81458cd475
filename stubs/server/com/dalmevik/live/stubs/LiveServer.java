/*
 * Stand-in for the company's REST server and its Zendesk helpdesk, for the tests and the start
 * command. It serves over HTTPS (stubs/live.p12) what the app reads, every answer made from a
 * conferences file (stubs/conferences.json) and the request:
 *   GET  /live_interview_conferences/ID.json   the conference; 404 when unknown, 402 while preparing
 *   POST /live_interview_conferences/ID/opentok_token, .../opentok_test_token   a fresh token
 *   GET  /live_interview_conferences/ID/geolocate   the conference's location
 *   GET  /live_interview_conferences/ID/feedback    the feedback form; POST keeps the feedback sent
 *   POST /api/v2/tickets.json                   a helpdesk ticket (Basic authorisation)
 * The conferences file maps each conference id to its status, anonymized, title, organization,
 * start_date, time_zone, recording, language, api_version, conference_service_version, phone_code,
 * phone_lines ([{country, number}]), location ({country_code, city}) and preparing.
 */
package com.dalmevik.live.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveServer {

    private static final String KEY_STORE = "stubs/live.p12";
    private static final char[] KEY_STORE_PASSWORD = "livestub".toCharArray();
    private static final String CONFERENCES = "/live_interview_conferences/";

    private final HttpsServer server;
    private final JSONObject conferences;
    private final Map<String, List<JSONObject>> feedback = new HashMap<>();
    private final List<JSONObject> tickets = new ArrayList<>();

    /**
     * Starts serving the conferences of the file on the loopback address.
     * @param port port to listen on, 0 for any free one
     */
    public LiveServer(int port, String conferencesFile) throws Exception {
        conferences = new JSONObject(new String(Files.readAllBytes(Paths.get(conferencesFile)),
                StandardCharsets.UTF_8));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext(CONFERENCES, this::handleConference);
        server.createContext("/api/v2/tickets.json", this::handleTicket);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The feedback posted for a conference, in order. */
    public synchronized List<JSONObject> getFeedback(String conferenceId) {
        return new ArrayList<>(feedback.getOrDefault(conferenceId, new ArrayList<>()));
    }

    /** The helpdesk tickets kept, in order. */
    public synchronized List<JSONObject> getTickets() {
        return new ArrayList<>(tickets);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void handleConference(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().substring(CONFERENCES.length());
            String[] parts = path.split("/");
            String id = parts[0].replaceFirst("\\.json$", "");
            JSONObject conference = conferences.optJSONObject(id);
            String method = exchange.getRequestMethod();
            String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + CONFERENCES + id;
            if (conference == null) {
                send(exchange, 404, new JSONObject().put("error", "not found"));
            } else if (parts.length == 1 && path.endsWith(".json") && method.equals("GET")) {
                if (conference.optBoolean("preparing")) {
                    send(exchange, 402, new JSONObject().put("error", "the room is being prepared"));
                } else {
                    send(exchange, 200, conferenceJson(id, conference, base));
                }
            } else if (parts.length == 2 && parts[1].startsWith("opentok_") && method.equals("POST")) {
                String session = "session-" + id + (parts[1].equals("opentok_test_token") ? "-test" : "");
                send(exchange, 200, new JSONObject().put("session_id", session)
                        .put("token", UUID.randomUUID().toString()));
            } else if (path.equals(id + "/geolocate") && method.equals("GET")) {
                send(exchange, 200, conference.getJSONObject("location"));
            } else if (path.equals(id + "/feedback") && method.equals("GET")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                send(exchange, 200, "text/html", feedbackForm(id, base + "/feedback", query));
            } else if (path.equals(id + "/feedback") && method.equals("POST")) {
                JSONObject sent = new JSONObject(body);
                synchronized (this) {
                    feedback.computeIfAbsent(id, key -> new ArrayList<>()).add(sent);
                }
                send(exchange, 201, new JSONObject().put("conference_id", id).put("feedback", sent));
            } else {
                send(exchange, 404, new JSONObject().put("error", "not found"));
            }
        } catch (JSONException e) {
            send(exchange, 400, "application/json", "{\"error\": \"bad request\"}");
        }
    }

    private JSONObject conferenceJson(String id, JSONObject conference, String base) throws JSONException {
        JSONObject embedded = new JSONObject()
                .put("dalmevik:live-interview", new JSONObject().put("title", conference.getString("title")))
                .put("dalmevik:organization", new JSONObject().put("subdomain", conference.getString("organization")));
        JSONObject json = new JSONObject()
                .put("id", id)
                .put("status", conference.getString("status"))
                .put("anonymized", conference.optBoolean("anonymized"))
                .put("room_id", "room-" + id)
                .put("start_date", conference.getString("start_date"))
                .put("full_time_zone", conference.getString("time_zone"))
                .put("recording_enabled", conference.getBoolean("recording"))
                .put("language", conference.getString("language"))
                .put("api_version", conference.getInt("api_version"))
                .put("conference_service_version", conference.getString("conference_service_version"));
        JSONArray lines = conference.optJSONArray("phone_lines");
        if (lines != null) {
            JSONArray phoneLines = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                phoneLines.put(new JSONObject().put("iso_name", line.getString("country"))
                        .put("number", line.getString("number")));
            }
            json.put("phone_code", conference.getString("phone_code"));
            embedded.put("dalmevik:live-interview-conference:phone-lines", phoneLines);
        }
        json.put("_embedded", embedded);
        json.put("_links", new JSONObject()
                .put("dalmevik:live-interview-conference:opentok-token", link(base + "/opentok_token"))
                .put("dalmevik:live-interview-conference:opentok-test-token", link(base + "/opentok_test_token"))
                .put("dalmevik:live-interview-conference:feedback-form", link(base + "/feedback"))
                .put("dalmevik:live-interview-conference:log-event", link(base + "/log_event"))
                .put("dalmevik:support:geolocate", link(base + "/geolocate")));
        return json;
    }

    private static JSONObject link(String href) throws JSONException {
        return new JSONObject().put("href", href);
    }

    private static String feedbackForm(String id, String action, Map<String, String> query) {
        return "<html><head><title>Feedback</title></head><body>\n"
                + "<form action=\"" + action + "\" method=\"post\">\n"
                + hidden("feedback[tracking_data]", id)
                + hidden("feedback[participant_id]", query.getOrDefault("participant_id", ""))
                + hidden("feedback[participant_name]", query.getOrDefault("participant_name", ""))
                + "<select name=\"feedback[service_rating]\"><option>1</option><option>2</option>"
                + "<option>3</option><option>4</option><option selected>5</option></select>\n"
                + "<textarea name=\"feedback[message]\"></textarea>\n"
                + hidden("feedback[os]", "")
                + "<input type=\"submit\" value=\"Send\">\n</form>\n</body></html>\n";
    }

    private static String hidden(String name, String value) {
        String escaped = value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escaped + "\">\n";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length == 2
                        ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void handleTicket(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (!isBasic(authorization)) {
                send(exchange, 401, new JSONObject().put("error", "Couldn't authenticate you"));
            } else {
                JSONObject ticket = new JSONObject(body).getJSONObject("ticket");
                JSONObject comment = ticket.optJSONObject("comment");
                if (comment == null || comment.optString("body").trim().isEmpty()) {
                    send(exchange, 422, new JSONObject().put("error", "RecordInvalid")
                            .put("details", new JSONObject().put("base", "Comment body can't be blank")));
                    return;
                }
                synchronized (this) {
                    tickets.add(ticket);
                    ticket.put("id", tickets.size());
                }
                send(exchange, 201, new JSONObject().put("ticket", ticket));
            }
        } catch (JSONException e) {
            send(exchange, 400, "application/json", "{\"error\": \"bad request\"}");
        }
    }

    private static boolean isBasic(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        try {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)),
                    StandardCharsets.UTF_8);
            // Any Basic value that decodes and has a colon after at least one character passes
            // here; the Zendesk API instead checks the credentials against an account and answers
            // 401 to wrong ones.
            return credentials.indexOf(':') > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json", json.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
