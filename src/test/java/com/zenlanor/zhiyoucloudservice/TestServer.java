package com.zenlanor.zhiyoucloudservice;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Starts the server stand-in (stubs/server) once per JVM as a separate process on free loopback ports and
 * points the app's settings at it (zycs.host, zycs.mc) before anything reads ApiConstants: Robolectric calls it
 * before it creates the Application of each test (registered in META-INF/services). Nothing is started when
 * zycs.host is already set. Each test then starts from the data file's state (a stand-in started here is reset).
 * Its output goes to target/stubserver.log.
 */
public final class TestServer implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (start()) reset();
        TestUtil.freshProcess();
    }

    /** Returns whether the stand-in in use was started here. */
    public static synchronized boolean start() {
        // the property, not a static field: Robolectric loads this class again in each sandbox
        if (System.getProperty("zycs.host") != null) return Boolean.getBoolean("zycs.stub");
        try {
            String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            File data = new File("stubs/server/data.json").getAbsoluteFile();
            ProcessBuilder pb = new ProcessBuilder(Arrays.asList(java, "-cp", cp, "stubserver.StubServer",
                    "--port", "0", "--push-port", "0", "--data", data.getPath()));
            pb.redirectErrorStream(true);
            final Process process = pb.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            final CompletableFuture<String> ready = new CompletableFuture<>();
            Thread reader = new Thread(() -> {
                new File("target").mkdirs();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                     PrintWriter log = new PrintWriter(new FileWriter("target/stubserver.log"), true)) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (line.startsWith("READY ")) ready.complete(line);
                        log.println(line);
                    }
                } catch (Exception e) {
                    ready.completeExceptionally(e);
                }
                ready.completeExceptionally(new IllegalStateException("server stand-in exited; see target/stubserver.log"));
            }, "stubserver-output");
            reader.setDaemon(true);
            reader.start();
            String line = ready.get(60, TimeUnit.SECONDS); // READY http=<port> push=<port>
            String http = line.replaceAll(".*http=(\\d+).*", "$1");
            String push = line.replaceAll(".*push=(\\d+).*", "$1");
            System.setProperty("zycs.mc", "http://127.0.0.1:" + push);
            System.setProperty("zycs.host", "http://127.0.0.1:" + http);
            System.setProperty("zycs.stub", "true");
            return true;
        } catch (Exception e) {
            throw new IllegalStateException("could not start the server stand-in", e);
        }
    }

    /** POSTs a JSON body to HOST/api/v1/<path> (e.g. "test/reset", "test/data", "test/push"); returns the answer. */
    public static String post(String path, String json) {
        return call("POST", path, json == null ? "{}" : json, null);
    }

    /** GETs HOST/api/v1/<path> with that access_token; returns the answer. */
    public static String get(String path, String token) {
        return call("GET", path, null, token);
    }

    private static String call(String method, String path, String json, String token) {
        start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("zycs.host") + "/api/v1/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("access_token", token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Back to the data file's state; every token is forgotten. */
    public static void reset() {
        post("test/reset", "{}");
    }
}
