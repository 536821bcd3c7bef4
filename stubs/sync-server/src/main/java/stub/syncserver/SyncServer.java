package stub.syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A small working stand-in for the trade agent's sync server, written from the app's two callers
 * (LoginActivity and SyncTask). It listens on 127.0.0.1, takes a POST form field json=JSON and
 * reads trade_agent_data.type: "authorization" checks login and password against its users,
 * "to_android" answers the records changed after last_time_receive_data, at most 100 from last_id,
 * and "from_android" keeps the contractor, order or gps_location it carries. Its data is one JSON
 * file (stubs/sync-server/data.json), loaded at start and kept in memory.
 * Run: java -cp <classes>:<org.json> stub.syncserver.SyncServer [port] [data file]
 */
public class SyncServer {
    /** The to_android keys, in the order SyncTask imports them. */
    static final String[] KEYS = {"price_types", "view_contact_information", "users", "wares", "ware_rest",
            "contractors", "orders", "order_states"};
    static final int PAGE = 100;

    private final JSONObject data;
    private final List<JSONObject> received = new ArrayList<>();
    private HttpServer server;

    public SyncServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1 (port 0 takes a free one); returns the address the app posts to. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sync_android.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds or replaces (by uuid) a record under a to_android key, changed now. */
    public synchronized void put(String key, JSONObject record) throws JSONException {
        record.put("date_change", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JSONArray list = data.optJSONArray(key);
        if (list == null) data.put(key, list = new JSONArray());
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("uuid").equals(record.optString("uuid"))) {
                list.put(i, record);
                return;
            }
        }
        list.put(record);
    }

    /** What from_android brought, each as {"type": .., "value": ..}, oldest first. */
    public synchronized List<JSONObject> getReceived() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String json = null;
            for (String field : form.split("&")) {
                if (field.startsWith("json=")) json = URLDecoder.decode(field.substring(5), "UTF-8");
            }
            answer = answer(new JSONObject(json).getJSONObject("trade_agent_data")).toString();
        } catch (Exception e) {
            answer = "{\"status\":\"ERROR\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized JSONObject answer(JSONObject request) throws JSONException {
        switch (request.optString("type")) {
            case "authorization":
                return authorization(request.optString("login"), request.optString("password"));
            case "to_android":
                return toAndroid(request.optString("last_time_receive_data"), request.optInt("last_id"));
            case "from_android":
                return fromAndroid(request);
            default:
                return new JSONObject().put("status", "UNKNOWN_TYPE");
        }
    }

    private JSONObject authorization(String login, String password) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.optString("login").equals(login) && user.optString("password").equals(password)) {
                found.put(new JSONObject().put("uuid", user.getString("uuid")).put("user_name", user.getString("user_name")));
                break;
            }
        }
        return new JSONObject().put("response_authorization", found);
    }

    /** Records changed after the given time, in KEYS order, from lastId on, at most PAGE. */
    private JSONObject toAndroid(String lastTime, int lastId) throws JSONException {
        JSONObject answer = new JSONObject();
        int index = 0;
        for (String key : KEYS) {
            JSONArray list = data.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject record = list.getJSONObject(i);
                if (record.optString("date_change").compareTo(lastTime) <= 0) continue;
                if (index >= lastId && index < lastId + PAGE) {
                    if (!answer.has(key)) answer.put(key, new JSONArray());
                    answer.getJSONArray(key).put(record);
                }
                index++;
            }
        }
        return answer;
    }

    private JSONObject fromAndroid(JSONObject request) throws JSONException {
        for (String type : new String[]{"contractor", "order", "gps_location"}) {
            JSONObject value = request.optJSONObject(type);
            if (value != null && value.optString("uuid").length() > 0) {
                received.add(new JSONObject().put("type", type).put("value", value));
                return new JSONObject().put("status", "OK");
            }
        }
        return new JSONObject().put("status", "NOT_ACCEPTED");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/sync-server/data.json";
        System.out.println("Sync server stand-in at " + new SyncServer(file).start(port));
    }
}
