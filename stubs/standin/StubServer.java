/*
 * Stand-in for the two servers the app talks to, which cannot be had here, as one small HTTP
 * server on the loopback address (JDK com.sun.net.httpserver):
 * - the app's own server (TTYLConfig.siteURL(), system property ttyl.site.url):
 *   POST /event/record prints each event it receives and keeps its form in events;
 *   POST /signup and /login are a plain sign-in stand-in: users are held in memory, sign-up
 *   answers a new user's id, login answers the id when email and password match, else 401.
 * - the Places web service (ByLocationFragment's PLACES_API_BASE, system property
 *   ttyl.places.base): GET /autocomplete/json?input= lists the places of stubs/places.tsv whose
 *   description contains the input; GET /details/json?reference= gives that place's details.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubServer {
    /** The forms POSTed to /event/record, in the order they came. */
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Map<String, String[]> mUsers = new HashMap<String, String[]>();
    private final List<String[]> mPlaces = new ArrayList<String[]>();
    private final HttpServer mServer;

    public StubServer(String placesFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(placesFile), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                mPlaces.add(line.split("\t"));
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
    }

    /** Starts serving and returns the base URL, such as http://127.0.0.1:40123. */
    public String start() {
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            switch (path) {
                case "/event/record":
                    System.out.println("stub server: event " + params.get("event") + " (user " + params.get("user_id") + ")");
                    events.add(params);
                    answer.put("status", "OK");
                    break;
                case "/signup":
                case "/login":
                    status = signIn(path.equals("/signup"), params.get("email"), params.get("password"), answer);
                    break;
                case "/autocomplete/json":
                    JSONArray predictions = new JSONArray();
                    String input = params.getOrDefault("input", "").toLowerCase(Locale.ROOT);
                    for (String[] place : mPlaces) {
                        String description = place[1] + ", " + place[2];
                        if (!input.isEmpty() && description.toLowerCase(Locale.ROOT).contains(input)) {
                            predictions.put(new JSONObject().put("description", description).put("reference", place[0]));
                        }
                    }
                    answer.put("predictions", predictions).put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
                    break;
                case "/details/json":
                    status = 404;
                    answer.put("status", "NOT_FOUND");
                    for (String[] place : mPlaces) {
                        if (place[0].equals(params.get("reference"))) {
                            JSONObject location = new JSONObject().put("lat", Double.parseDouble(place[3]))
                                    .put("lng", Double.parseDouble(place[4]));
                            answer.put("result", new JSONObject().put("name", place[1]).put("formatted_address", place[2])
                                    .put("geometry", new JSONObject().put("location", location))).put("status", "OK");
                            status = 200;
                        }
                    }
                    break;
                default:
                    status = 404;
            }
        } catch (JSONException e) {
            status = 500;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sign-up keeps a new user and answers its id; login answers the id of a matching user. */
    private synchronized int signIn(boolean signUp, String email, String password, JSONObject answer) throws JSONException {
        if (email == null || password == null || email.isEmpty()) {
            answer.put("error", "email and password are needed");
            return 400;
        }
        String[] user = mUsers.get(email);
        if (signUp) {
            if (user != null) {
                answer.put("error", "email already registered");
                return 409;
            }
            user = new String[] { password, String.format(Locale.ROOT, "%08x", email.hashCode() ^ (mUsers.size() + 1)) };
            mUsers.put(email, user);
        } else if (user == null || !user[0].equals(password)) {
            answer.put("error", "wrong email or password");
            return 401;
        }
        answer.put("user_id", user[1]);
        return 200;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> pairs = new HashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    pairs.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return pairs;
    }
}
