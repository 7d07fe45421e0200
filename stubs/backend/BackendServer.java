/*
 * Replacement of the app's backend for this machine: the server behind Constants.URL_ADDRESS and the
 * paths in NetContants (and the Weibo followers API, which the app reaches through its host setting),
 * written from what the app's code sends and reads. It runs on the JDK's com.sun.net.httpserver and keeps
 * everything in memory; nothing survives a restart. Api holds the endpoints, Images the pictures.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    // Kept as a system property so that every class loader of the JVM (Robolectric has its own) sees the
    // one running server.
    private static final String RUNNING = "backend.runningUrl";

    private BackendServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free one) and returns its base URL; once per JVM. */
    public static synchronized String start(int port) {
        String running = System.getProperty(RUNNING);
        if (running != null) {
            return running;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            final Api api = new Api(new Images(base));
            server.createContext("/", exchange -> handle(api, exchange));
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.setProperty(RUNNING, base);
            return base;
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot listen on port " + port, e);
        }
    }

    /** Runs the server alone on the port of the setting backend.port (default 8080). */
    public static void main(String[] args) {
        System.out.println(start(Integer.getInteger("backend.port", 8080)));
    }

    private static void handle(Api api, HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (api.images.serves(path)) {
                byte[] image = api.images.get(path);
                if (image == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, Images.type(image), image);
                }
                return;
            }
            Req req = new Req(exchange.getRequestURI().getRawQuery(),
                    new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            Map<String, Object> answer = api.call(path, req);
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Business results travel in "code" with status 200; only the Weibo API answers errors by status.
            int status = answer.containsKey("error_code") ? 400 : 200;
            send(exchange, status, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Writes maps, collections, numbers and strings as JSON; null goes out as "" (the app reads no nulls). */
    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value instanceof Map) {
            sb.append('{');
            String comma = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(comma);
                comma = ",";
                quote(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            String comma = "";
            for (Object o : (Collection<?>) value) {
                sb.append(comma);
                comma = ",";
                write(sb, o);
            }
            sb.append(']');
        } else if (value instanceof Number) {
            sb.append(value);
        } else {
            quote(sb, value == null ? "" : value.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    /**
     * The parameters of one request: the query string and the form-encoded body, names matched without
     * regard to case. loopj sends a list as name[0]=..&name[1]=.. (an empty list sends nothing).
     */
    static final class Req {
        private static final Pattern INDEXED = Pattern.compile("(.*)\\[(\\d*)\\]");
        private final Map<String, List<String>> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Req(String... raws) {
            for (String raw : raws) {
                if (raw == null) {
                    continue;
                }
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        String s(String name) {
            List<String> values = params.get(name);
            return values == null ? "" : values.get(0);
        }

        int i(String name) {
            try {
                return Integer.parseInt(s(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        List<String> list(String name) {
            TreeMap<Integer, String> indexed = new TreeMap<>();
            List<String> values = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                Matcher m = INDEXED.matcher(e.getKey());
                if (m.matches() && m.group(1).equalsIgnoreCase(name)) {
                    if (m.group(2).isEmpty()) {
                        values.addAll(e.getValue());
                    } else {
                        indexed.put(Integer.valueOf(m.group(2)), e.getValue().get(0));
                    }
                } else if (e.getKey().equalsIgnoreCase(name)) {
                    values.addAll(e.getValue());
                }
            }
            values.addAll(0, indexed.values());
            return values;
        }
    }
}
