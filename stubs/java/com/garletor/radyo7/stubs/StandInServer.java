/*
 * Stand-in for the app's content API, which can't be had here: an HTTPS server on this machine
 * (JDK only) that serves the content API under /app/ (get_app_details.js, get_station_list.js,
 * get_current_track/{station id|all}.js, get_show_list.js, get_show_episodes/{show id}.js) from the
 * data files in stubs/data, and the images, audio, streams and pages that data points at
 * (StandInMedia, StandInHls). "{base}" in the data becomes this server's https://localhost:PORT. Every request's
 * path and query is recorded (requests()). Its key and certificate are stubs/standin.p12.
 */
package com.garletor.radyo7.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** The password of stubs/standin.p12 (also the surefire trust store). */
    public static final String PASSWORD = "standin";

    private final File dir;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final List<String> requests = new ArrayList<>();
    /** Data files changed while running, by name (e.g. "tracks/2.json": a station's next track). */
    private final Map<String, String> changed = new ConcurrentHashMap<>();

    /** Starts on the given port (0: any free one), with stubs/ (or -Dradyo7.stubs) as its folder. */
    public static StandInServer start(int port) throws Exception {
        return new StandInServer(new File(System.getProperty("radyo7.stubs", "stubs")), port);
    }

    private StandInServer(File dir, int port) throws Exception {
        this.dir = dir;
        server = https(dir, port);
        // streams stay open, so each exchange gets its own thread
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        handle("/app/", this::content);
        handle("/media/img/", ex -> send(ex, 200, "image/png", StandInMedia.png(name(ex, "/media/img/"))));
        handle("/media/audio/", ex -> StandInMedia.wav(ex, name(ex, "/media/audio/")));
        handle("/media/stream/", ex -> StandInMedia.stream(ex, name(ex, "/media/stream/")));
        handle("/media/hls/", new StandInHls());
        handle("/vast/", new StandInAds(dir, this::root));
        handle("/pages/", ex -> send(ex, 200, "text/html; charset=utf-8", StandInMedia.page(name(ex, "/pages/"))));
        handle("/", ex -> send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    /**
     * An HTTPS server on this machine at the given port (0: any free one), with dir's standin.p12
     * as its key and certificate (StandInTriton's too).
     */
    static HttpsServer https(File dir, int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "standin.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }

    /** https://localhost:PORT, what "{base}" in the data stands for. */
    public String root() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    /** The content API's base URL, for DBConfig.PRIMARY_ENDPOINT. */
    public String baseUrl() {
        return root() + "/app/";
    }

    /** Path and query of every request so far, in order of arrival. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        // interrupting first closes a stream that is blocked writing to a client that stopped
        // reading, which would otherwise hold the connection that stop() closes
        executor.shutdownNow();
        server.stop(0);
    }

    /** Serves the paths under prefix with handler, recording each request first. */
    public void handle(String prefix, HttpHandler handler) {
        server.createContext(prefix, ex -> {
            synchronized (requests) {
                requests.add(ex.getRequestURI().getRawPath()
                        + (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : ""));
            }
            try {
                handler.handle(ex);
            } catch (IOException | RuntimeException e) {
                // the client went away (a stream closed) or the request was bad
            } finally {
                ex.close();
            }
        });
    }

    /** {"result": true, "data": <file>} for each endpoint; {"result": false} for an unknown one. */
    private void content(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/app/".length());
        String data = null;
        if (path.equals("get_app_details.js")) {
            data = read("app_details.json");
        } else if (path.equals("get_station_list.js")) {
            data = read("stations.json");
        } else if (path.equals("get_show_list.js")) {
            data = read("shows.json");
        } else if (path.equals("get_current_track/all.js")) {
            // every station's track, in file-name order
            File[] files = new File(dir, "data/tracks").listFiles();
            Arrays.sort(files);
            List<String> tracks = new ArrayList<>();
            for (File f : files) {
                tracks.add(read("tracks/" + f.getName()));
            }
            data = "[" + String.join(",", tracks) + "]";
        } else if (path.matches("get_current_track/[\\w-]+\\.js")) {
            data = read("tracks/" + path.substring("get_current_track/".length(), path.length() - 3) + ".json");
        } else if (path.matches("get_show_episodes/[\\w-]+\\.js")) {
            data = read("episodes/" + path.substring("get_show_episodes/".length(), path.length() - 3) + ".json");
        }
        String body = data != null ? "{\"result\": true, \"data\": " + data + "}" : "{\"result\": false}";
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves text in place of the data file name from now on, as when a station's track changes. */
    public void change(String name, String text) {
        changed.put(name, text);
    }

    /** Serves every data file from stubs/data again. */
    public void reset() {
        changed.clear();
    }

    /** A data file with "{base}" filled in, or null when there is none. */
    private String read(String name) throws IOException {
        File f = new File(dir, "data/" + name);
        if (changed.containsKey(name)) {
            return changed.get(name).replace("{base}", root()).trim();
        } else if (!f.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", root()).trim();
    }

    /** The last path segment after prefix, e.g. "radyo-7.png". */
    static String name(HttpExchange ex, String prefix) {
        return ex.getRequestURI().getPath().substring(prefix.length());
    }

    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in on the given port (default 8443) until the process ends. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stand-in content API at " + s.baseUrl());
        Thread.currentThread().join();
    }
}
