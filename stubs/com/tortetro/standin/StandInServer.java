/*
 * Stand-in for the game's servers, for tests and the example. The real servers can't be had, so
 * this one answers the URLs the code names, unchanged: stubs/hosts points every such host at a
 * loopback address (the build gives each build dir its own, in ${build.dir}/hosts, passed as
 * -Djdk.net.hosts.file), and this server listens there on port 80 (HTTP) and 443 (HTTPS,
 * with the self-signed certificate the build makes into ${build.dir}/standin.p12, passed as
 * -Dstandin.keystore and trusted through -Djavax.net.ssl.trustStore). See the surefire argLine.
 *
 * Use: call StandInServer.start() from every test that talks to a server (it is idempotent).
 * Add endpoints in an endpoints class (one per job, like LoginEndpoints) whose register() calls
 * StandInServer.on(path, handler), and add one line for it in registerAll() below.
 */
package com.tortetro.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

    /** The endpoint classes. Each registers its own paths; add one line per new class. */
    private static void registerAll() {
        UpdateEndpoints.register();
        UploadEndpoints.register();
        TradeEndpoints.register();
        InitEndpoints.register();
        LoginEndpoints.register();
        AccountEndpoints.register();
        RealNameEndpoints.register();
        BindEndpoints.register();
        PayEndpoints.register();
        NoticeEndpoints.register();
        GiftEndpoints.register();
    }

    /** Answers one path: gets the request, returns the response body (usually JSON text). */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    /** One request as a handler sees it, plus a few optional settings for the reply. */
    public static final class Request {
        public final String method;
        /** The Host header without a port, e.g. "api.gameplatform.example". */
        public final String host;
        public final String path;
        public final boolean https;
        /** The query string, then the url-encoded form body of a POST, decoded (later wins). */
        public final Map<String, String> params;
        /** The raw request body ("" for none), for endpoints that send something else than a form. */
        public final String body;
        private final Headers headers;
        int status = 200;
        String contentType = "application/json;charset=UTF-8";
        byte[] bytes;
        final Map<String, String> replyHeaders = new LinkedHashMap<>();

        Request(HttpExchange exchange, boolean https) throws Exception {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.https = https;
            this.headers = exchange.getRequestHeaders();
            String h = headers.getFirst("Host");
            this.host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            try (InputStream in = exchange.getRequestBody()) {
                this.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), p);
            String type = headers.getFirst("Content-Type");
            if ("POST".equals(method) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                parseForm(body, p);
            }
            this.params = Collections.unmodifiableMap(p);
        }

        /** The parameter, or null when it was not sent. */
        public String param(String name) {
            return params.get(name);
        }

        /** The parameter, or def when it was not sent or is empty. */
        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        /** The parameter as an int, or def when it is missing or not a number. */
        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** Sets the HTTP status of the reply (200 by default). */
        public void status(int code) {
            status = code;
        }

        public void replyHeader(String name, String value) {
            replyHeaders.put(name, value);
        }

        public void contentType(String type) {
            contentType = type;
        }

        /** Replies with these bytes instead of the handler's returned text (e.g. an image). */
        public void replyBytes(byte[] data) {
            bytes = data;
        }

        private static void parseForm(String form, Map<String, String> into) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    /**
     * The bound servers live in System properties, not in a static field: Robolectric loads this
     * class once per sandbox, but the ports can be bound only once per JVM. A later sandbox's
     * start() re-points the running servers at its own handlers (and so at its own state).
     */
    private static final String RUNNING = "com.tortetro.standin.servers";
    /** This class, as loaded by the sandbox whose handlers the servers answer with now. */
    private static final String OWNER = "com.tortetro.standin.owner";
    private static boolean registered;

    private StandInServer() {
    }

    /**
     * Binds port 80 and, when -Dstandin.keystore names the keystore, port 443 of the hosts file's address, once per
     * JVM, and registers the endpoints. Safe to call from every test.
     */
    public static synchronized void start() {
        if (!registered) {
            registerAll();
            registered = true;
        }
        if (running() != null && System.getProperties().get(OWNER) == StandInServer.class) {
            return;
        }
        try {
            List<HttpServer> servers = running();
            if (servers == null) {
                servers = new ArrayList<>();
                InetAddress local = InetAddress.getByName(hostsAddress());
                servers.add(HttpServer.create(new InetSocketAddress(local, 80), 50));
                String keystore = System.getProperty("standin.keystore");
                if (keystore != null && !keystore.isEmpty()) {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
                    servers.add(https);
                } else {
                    System.err.println("StandInServer: no -Dstandin.keystore, so no HTTPS on 443");
                }
                for (HttpServer s : servers) {
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "standin-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.createContext("/", dispatcher(s instanceof HttpsServer));
                    s.start();
                }
                System.getProperties().put(RUNNING, servers);
            } else {
                for (HttpServer s : servers) {
                    s.removeContext("/");
                    s.createContext("/", dispatcher(s instanceof HttpsServer));
                }
            }
            System.getProperties().put(OWNER, StandInServer.class);
        } catch (BindException e) {
            throw new IllegalStateException("StandInServer: ports 80/443 are taken (by another process?)", e);
        } catch (Exception e) {
            throw new IllegalStateException("StandInServer: cannot start", e);
        }
    }

    /** Runs the server alone until the process is stopped (README). */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StandInServer: listening on " + running());
        Thread.currentThread().join();
    }

    /** Stops the servers (optional; the JVM's exit also ends them). */
    public static synchronized void stop() {
        List<HttpServer> servers = running();
        if (servers != null) {
            for (HttpServer s : servers) {
                s.stop(0);
            }
            System.getProperties().remove(RUNNING);
        }
        System.getProperties().remove(OWNER);
    }

    /**
     * Registers the handler for a path, e.g. "/store/platform/sdk/login". Paths are matched
     * exactly and on every host; a handler that must tell hosts apart reads request.host.
     * A later registration for the same path replaces the earlier one.
     */
    public static void on(String path, Handler handler) {
        HANDLERS.put(path, handler);
    }

    // ---- JSON helpers for handlers ----

    /** {"code": code}; add further fields with put(). */
    public static JSONObject reply(int code) {
        return put(new JSONObject(), "code", code);
    }

    /** {"code": code, "msg": msg}. */
    public static JSONObject reply(int code, String msg) {
        return put(reply(code), "msg", msg);
    }

    /** JSONObject.put without the checked exception, for chaining. */
    public static JSONObject put(JSONObject o, String name, Object value) {
        try {
            return o.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The platform's table shape: {"header": [names], "data": [[row values]...]}. */
    public static JSONObject table(String[] header, List<String[]> rows) {
        JSONArray data = new JSONArray();
        for (String[] row : rows) {
            JSONArray r = new JSONArray();
            for (String v : row) {
                r.put(v);
            }
            data.put(r);
        }
        JSONArray head = new JSONArray();
        for (String h : header) {
            head.put(h);
        }
        return put(put(new JSONObject(), "header", head), "data", data);
    }

    // ---- inside ----

    @SuppressWarnings("unchecked")
    private static List<HttpServer> running() {
        return (List<HttpServer>) System.getProperties().get(RUNNING);
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        // The JDK's own TLS, whatever provider a test sandbox has put first.
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static HttpHandler dispatcher(final boolean https) {
        return exchange -> {
            byte[] out;
            int status;
            String type;
            Map<String, String> extra = Collections.emptyMap();
            try {
                Request request = new Request(exchange, https);
                Handler handler = HANDLERS.get(request.path);
                if (handler == null) {
                    System.err.println("StandInServer: no endpoint for " + request.method + " "
                            + (https ? "https://" : "http://") + request.host + request.path);
                    status = 404;
                    type = "application/json;charset=UTF-8";
                    out = reply(404, "no stand-in endpoint for " + request.path).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    String text = handler.handle(request);
                    status = request.status;
                    type = request.contentType;
                    extra = request.replyHeaders;
                    out = request.bytes != null ? request.bytes
                            : (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Throwable e) {
                System.err.println("StandInServer: " + exchange.getRequestURI() + " failed: " + e);
                e.printStackTrace();
                status = 500;
                type = "text/plain;charset=UTF-8";
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            for (Map.Entry<String, String> h : extra.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        };
    }

    /** The address the hosts file (-Djdk.net.hosts.file) gives the servers' host names: each build dir has its own. */
    private static String hostsAddress() throws java.io.IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file != null) {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file))) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    return line.trim().split("\\s+")[0];
                }
            }
        }
        return "127.0.0.1";
    }

}
