// Stand-in for the servers the first commit calls, none of which can be reached here:
// api.tvchannel.example (per-country config), appcms.tvchannel.example (second-screen on/off),
// content.example and cms.example (EPG), logs.example (app logs), config.adnetwork.example (the
// ad server) and the tracking and media hosts that its ads name. One HTTP server on
// 127.0.0.1:80 and one HTTPS server on 127.0.0.1:443 (key store made by the build in target/),
// routed by the Host header; the JVM maps the host names to 127.0.0.1 through stubs/hosts.
// Every answer comes from the files in stubs/data and from the request.
package com.draratro.setindia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

    public static final String CONFIG_HOST = "api.tvchannel.example";
    public static final String SECOND_SCREEN_HOST = "appcms.tvchannel.example";
    public static final String EPG_HOST = "content.example";
    public static final String PUSH_EPG_HOST = "cms.example";
    public static final String LOG_HOST = "logs.example";
    public static final String AD_HOST = "config.adnetwork.example";
    public static final String TRACKING_HOST = "track.adnetwork.example";
    public static final String MEDIA_HOST = "media.adnetwork.example";
    /** The pop-up image that every programme in stubs/data/epg names. */
    public static final String POPUP = "http://" + EPG_HOST + "/sony_set/images/popup.png";

    /** One request as it arrived. */
    public static final class Hit {
        public final String scheme, method, host, path, query, body;
        public final Map<String, String> headers;

        Hit(String scheme, String method, String host, String path, String query, String body, Map<String, String> headers) {
            this.scheme = scheme;
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /** A query parameter, decoded; null when absent. */
        public String param(String name) {
            return queryParams(query).get(name);
        }

        /** A request header (first value, name in any case); null when absent. */
        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + scheme + "://" + host + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body);
        }
    }

    /*
     * Robolectric loads test-side classes once per sandbox, so this class may exist several times
     * in one JVM. What must be one per JVM (the servers, what arrived, what tests put) is kept in
     * JDK-typed objects under one system property, which every copy of the class finds.
     */
    private static final String STATE = "stand-in-servers.state";
    private static final String HITS = "hits", ADS_SERVED = "adsServed", CONFIGS = "countryConfigs",
            STAMPS = "epgStamps", CONFIG_DOWN = "configDown", EPG_FILE_FAILURES = "epgFileFailures";
    private static File data;

    private StandInServers() {
    }

    @SuppressWarnings("unchecked")
    private static <T> T state(String key) {
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get(STATE);
        if (state == null) throw new IllegalStateException("call StandInServers.start() first");
        return (T) state.get(key);
    }

    /**
     * Starts both servers once per JVM; later calls do nothing. Data: stubs/data under the
     * "basedir" system property (surefire sets it), key store: target/stand-in-key.p12 there;
     * "standin.data" and "standin.keystore" override them.
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(STATE) != null) return;
            String base = System.getProperty("basedir", ".");
            data = new File(System.getProperty("standin.data", base + "/stubs/data"));
            File keyStore = new File(System.getProperty("standin.keystore", base + "/target/stand-in-key.p12"));
            Exception[] failure = new Exception[1];
            // Started from a daemon thread, so that the servers' dispatcher threads are daemons too
            // and, like the daemon handler threads, do not keep a finished JVM alive.
            Thread starter = new Thread(() -> {
                try {
                    InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
                    HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
                    for (HttpServer server : Arrays.asList(http, https)) {
                        server.createContext("/", StandInServers::handle);
                        server.setExecutor(Executors.newCachedThreadPool(r -> {
                            Thread t = new Thread(r, "stand-in-server");
                            t.setDaemon(true);
                            return t;
                        }));
                        server.start();
                    }
                } catch (Exception e) {
                    failure[0] = e;
                }
            }, "stand-in-servers");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null) throw new IllegalStateException("stand-in servers did not start", failure[0]);
            Map<String, Object> state = new HashMap<String, Object>();
            // each hit: {scheme, method, host, path, query, body, headers}
            state.put(HITS, Collections.synchronizedList(new ArrayList<Object[]>()));
            state.put(ADS_SERVED, new HashMap<String, Integer>());
            state.put(CONFIGS, new ConcurrentHashMap<String, String>());
            state.put(STAMPS, new ConcurrentHashMap<String, String>());
            state.put(CONFIG_DOWN, new AtomicBoolean());
            state.put(EPG_FILE_FAILURES, new AtomicInteger());
            System.getProperties().put(STATE, state);
        }
    }

    /** Forgets the recorded hits, rewinds every ad queue and drops what the setters below put. */
    public static void reset() {
        StandInServers.<List<Object[]>>state(HITS).clear();
        Map<String, Integer> served = state(ADS_SERVED);
        synchronized (served) {
            served.clear();
        }
        StandInServers.<Map<String, String>>state(CONFIGS).clear();
        StandInServers.<Map<String, String>>state(STAMPS).clear();
        StandInServers.<AtomicBoolean>state(CONFIG_DOWN).set(false);
        StandInServers.<AtomicInteger>state(EPG_FILE_FAILURES).set(0);
    }

    /** Every request that arrived, in order. */
    @SuppressWarnings("unchecked")
    public static List<Hit> hits() {
        List<Object[]> recorded = state(HITS);
        List<Hit> found = new ArrayList<Hit>();
        synchronized (recorded) {
            for (Object[] h : recorded) {
                found.add(new Hit((String) h[0], (String) h[1], (String) h[2], (String) h[3], (String) h[4], (String) h[5], (Map<String, String>) h[6]));
            }
        }
        return found;
    }

    /** The requests to that host whose path starts with pathPrefix ("" for all). */
    public static List<Hit> hits(String host, String pathPrefix) {
        List<Hit> found = new ArrayList<Hit>();
        for (Hit hit : hits()) {
            if (hit.host.equals(host) && hit.path.startsWith(pathPrefix)) found.add(hit);
        }
        return found;
    }

    /** Waits up to about millis for count such requests; returns those that arrived. */
    public static List<Hit> awaitHits(String host, String pathPrefix, int count, long millis) throws InterruptedException {
        // counts sleeps: Robolectric fakes System.currentTimeMillis in the classes it loads
        List<Hit> found = hits(host, pathPrefix);
        for (long waited = 0; found.size() < count && waited < millis; waited += 20) {
            Thread.sleep(20);
            found = hits(host, pathPrefix);
        }
        return found;
    }

    /** The config that country (cc, any case) gets from now on, in place of its data file. */
    public static void putCountryConfig(String cc, String json) {
        StandInServers.<Map<String, String>>state(CONFIGS).put(cc.toLowerCase(), json);
    }

    /** The last_update the EPG server gives for that channel ("Sony SD", "Sony HD") from now on. */
    public static void setEpgLastUpdate(String channel, String stamp) {
        StandInServers.<Map<String, String>>state(STAMPS).put(channelKey(channel), stamp);
    }

    /** While down, the config server answers every request with 500. */
    public static void setConfigDown(boolean down) {
        StandInServers.<AtomicBoolean>state(CONFIG_DOWN).set(down);
    }

    /** The next count requests for EPG files (/sony_set/epg/) are answered with 500. */
    public static void failEpgFiles(int count) {
        StandInServers.<AtomicInteger>state(EPG_FILE_FAILURES).set(count);
    }

    private static SSLContext sslContext(File keyStore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** What a handler answers. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, String text) {
            return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply file(File file) throws IOException {
            if (file == null || !file.isFile()) return notFound();
            String name = file.getName();
            String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                    : name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "application/octet-stream";
            return new Reply(200, type, Files.readAllBytes(file.toPath()));
        }

        static Reply notFound() {
            return json(404, "{\"error\":\"not found\"}");
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), e.getValue().get(0));
            }
            String scheme = ex instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
            Hit hit = new Hit(scheme, ex.getRequestMethod(), host, path, query, body, Collections.unmodifiableMap(headers));
            StandInServers.<List<Object[]>>state(HITS).add(new Object[]{hit.scheme, hit.method, hit.host, hit.path, hit.query, hit.body, hit.headers});
            Reply reply = route(hit);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException alreadySent) {
                // the status line had gone out already
            }
        } finally {
            ex.close();
        }
    }

    private static Reply route(Hit hit) throws IOException {
        switch (hit.host) {
            case CONFIG_HOST:
                return hit.path.equals("/setindia_api/upgrade/android.json") ? countryConfig(hit.param("cc")) : Reply.notFound();
            case SECOND_SCREEN_HOST:
                String platform = after(hit.path, "/sony_set/get_second_screen_on_off_status/");
                return platform == null ? Reply.notFound() : Reply.file(dataFile("second_screen", platform.replace("/", "") + ".json"));
            case EPG_HOST:
            case PUSH_EPG_HOST:
                return epg(hit.path);
            case LOG_HOST:
                if (!hit.path.startsWith("/app/log/")) return Reply.notFound();
                return hit.method.equals("POST") ? Reply.json(200, "{\"status\":\"ok\"}") : Reply.json(405, "{\"error\":\"POST only\"}");
            case AD_HOST:
                return hit.path.equals("/asw/fns.json") ? nextAd(hit.param("c"), hit.param("d")) : Reply.notFound();
            case TRACKING_HOST:
                return new Reply(200, "text/plain", new byte[0]);
            case MEDIA_HOST:
                String name = after(hit.path, "/banners/");
                return name == null ? Reply.notFound() : Reply.file(dataFile("media", name));
            default:
                return Reply.notFound();
        }
    }

    /** The stored config of the country, else the default one; 500 while the server is down. */
    private static Reply countryConfig(String cc) throws IOException {
        String code = cc == null ? "" : cc.toLowerCase();
        if (StandInServers.<AtomicBoolean>state(CONFIG_DOWN).get()) return Reply.json(500, "{\"error\":\"server busy\"}");
        String put = StandInServers.<Map<String, String>>state(CONFIGS).get(code);
        if (put != null) return Reply.json(200, put);
        File file = dataFile("config", code + ".json");
        return Reply.file(file != null && file.isFile() ? file : dataFile("config", "default.json"));
    }

    /**
     * /sony_set/get_epg/CHANNEL gives the path and stamp of the channel's EPG file;
     * /sony_set/epg/FILE is that file; /sony_set/images/FILE the pictures the EPG names.
     */
    private static Reply epg(String path) throws IOException {
        String channel = after(path, "/sony_set/get_epg/");
        if (channel != null) {
            String key = channelKey(channel);
            File file = dataFile("epg", key + ".json");
            if (file == null || !file.isFile()) return Reply.notFound();
            String stamp = StandInServers.<Map<String, String>>state(STAMPS).get(key);
            if (stamp == null) {
                Properties stamps = new Properties();
                try (InputStream in = new FileInputStream(dataFile("epg", "last_update.properties"))) {
                    stamps.load(in);
                }
                stamp = stamps.getProperty(key, "");
            }
            return Reply.json(200, "{\"json_file\":\"/sony_set/epg/" + key + ".json\",\"last_update\":\"" + stamp.replace("\"", "\\\"") + "\"}");
        }
        String name = after(path, "/sony_set/epg/");
        if (name != null && StandInServers.<AtomicInteger>state(EPG_FILE_FAILURES).getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            return Reply.json(500, "{\"error\":\"server busy\"}");
        }
        if (name != null) return Reply.file(dataFile("epg", name));
        name = after(path, "/sony_set/images/");
        if (name != null) return Reply.file(dataFile("media", name));
        return Reply.notFound();
    }

    /** The next stored ad of the alias (files of ads/cCdD/ in name order), then "{}". */
    private static Reply nextAd(String c, String d) throws IOException {
        File dir = dataFile("ads", "c" + c + "d" + d);
        File[] ads = dir == null ? null : dir.listFiles((f, n) -> n.endsWith(".json"));
        if (ads == null) return Reply.json(200, "{}");
        Arrays.sort(ads);
        Map<String, Integer> served = state(ADS_SERVED);
        int next;
        synchronized (served) {
            next = served.getOrDefault(dir.getName(), 0);
            if (next < ads.length) served.put(dir.getName(), next + 1);
        }
        if (next >= ads.length) return Reply.json(200, "{}");
        return Reply.json(200, new String(Files.readAllBytes(ads[next].toPath()), StandardCharsets.UTF_8).trim());
    }

    /** "Sony SD" -> "sony_sd", the name of its files. */
    private static String channelKey(String channel) {
        return channel.trim().toLowerCase().replace(' ', '_');
    }

    /** The rest of path after prefix, or null when path does not start with it. */
    private static String after(String path, String prefix) {
        return path.startsWith(prefix) && path.length() > prefix.length() ? path.substring(prefix.length()) : null;
    }

    /** A file under stubs/data/DIR; null for a name that is not a plain file name. */
    private static File dataFile(String dir, String name) {
        return name.matches("[A-Za-z0-9_.\\-]+") && !name.startsWith(".") ? new File(new File(data, dir), name) : null;
    }

    static Map<String, String> queryParams(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
