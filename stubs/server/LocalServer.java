/*
 * Stand-in for the shop's PHP server, which can't be had: a small working server on 127.0.0.1,
 * at the port of R.string.link1, answering /booking<appID>/<name>.php and /booking<appID>/image/<file>.
 * Its state is kept in memory, seeded from data.json beside this file. Each area of the app adds
 * its endpoints in a class of its own (Members, ...). Codes that a real server would send by SMS or
 * e-mail are printed to standard output instead.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {

    /** One endpoint: answers the body that the app parses. */
    public interface Endpoint {
        String answer(Map<String, String> params) throws Exception;
    }

    private static LocalServer running;

    private final File root;
    private final String appID;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** The shop's content and state: data.json, changed by the requests. */
    public JSONObject data;
    /** Files under image/: seeded ones and uploads. */
    public final Map<String, byte[]> images = new HashMap<>();
    /** The pages that were sent a password (loginPW) in their address, since reset(). */
    public final List<String> passwordsInQuery = new ArrayList<>();
    /** The images that the areas seed in register(), kept by reset(). */
    private final Map<String, byte[]> seededImages = new HashMap<>();

    private LocalServer(File root) throws IOException, JSONException {
        this.root = root;
        String strings = read(new File(root, "src/main/res/values/strings.xml"));
        appID = find(strings, "<string name=\"appID\">([^<]*)<");
        int port = Integer.parseInt(find(strings, "<string name=\"link1\">http://127\\.0\\.0\\.1:(\\d+)"));
        reset();
        Members.register(this);
        Cart.register(this);
        Payments.register(this);
        Shop.register(this);
        Home.register(this);
        MapReports.register(this);
        Posts.register(this);
        Booking.register(this);
        Coupons.register(this);
        Quiz.register(this);
        seededImages.putAll(images);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once in this process (the project folder is the working directory). */
    public static synchronized LocalServer start() {
        if (running == null) {
            try {
                running = new LocalServer(new File(System.getProperty("user.dir")));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("local server: " + e, e);
            }
        }
        return running;
    }

    /** Back to the content of data.json, with no members, carts or uploads. */
    public synchronized void reset() throws IOException, JSONException {
        data = new JSONObject(read(new File(root, "stubs/server/data.json")));
        images.clear();
        images.putAll(seededImages);
        passwordsInQuery.clear();
    }

    public void add(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String prefix = "/booking" + appID + "/";
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        if (path.startsWith(prefix + "image/")) {
            synchronized (this) {
                byte[] image = images.get(path.substring(prefix.length() + "image/".length()));
                body = image == null ? body : image;
            }
        } else if (path.startsWith(prefix)) {
            String name = path.substring(prefix.length());
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if (params.containsKey("loginPW")) {
                synchronized (this) {
                    passwordsInQuery.add(name);
                }
            }
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            Endpoint endpoint = endpoints.get(name);
            String answer;
            synchronized (this) {
                try {
                    answer = endpoint == null ? "no such page: " + name : endpoint.answer(params);
                } catch (Exception e) {
                    answer = "error: " + e;
                }
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public String appID() {
        return appID;
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) {
            throw new IllegalStateException("not in strings.xml: " + regex);
        }
        return m.group(1);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
