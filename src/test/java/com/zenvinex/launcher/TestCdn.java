/*
 * Keeps one MockWebServer per test JVM and answers every request with a per-test override or a
 * file under stubs/cdn, replacing {cdn} in JSON so links inside those files lead back to the same
 * server. Tests call start first, may override paths with answer, and use waitUntil to run the
 * paused main looper while network threads work.
 */
package com.zenvinex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hzy.libp7zip.P7ZipApi;
import com.zenvinex.launcher.activities.UnZip;
import com.zenvinex.launcher.network.ApiService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The tests' CDN: one loopback server for the run, where ApiService's setting points. It answers
 * each path with what a test set, else with the file of that name in stubs/cdn.
 */
public class TestCdn {
    public static final String STUBS = "stubs/cdn/";
    private static MockWebServer server;
    /**
     * A concurrent map, because the dispatcher reads it on the server's threads while tests write
     * to it on the main thread.
     */
    private static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    public static String start() throws IOException {
        // Overrides are dropped on every start so one test's answers don't leak into the next; the
        // server itself is reused.
        answers.clear();
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Drops the leading slash, e.g. "/links.json" becomes "links.json", the key
                    // for both the overrides and the files.
                    String name = request.getPath().substring(1);
                    MockResponse answer = answers.get(name);
                    return answer != null ? answer : stub(name);
                }
            });
            server.start();
            // Set only when the server is first created; if ApiService was built earlier in this
            // JVM, it keeps its old base URL.
            System.setProperty(ApiService.API_LINK_PROPERTY, url());
        }
        return url();
    }

    public static String url() {
        return server.url("/").toString();
    }

    private static MockResponse stub(String name) {
        try {
            byte[] data = Files.readAllBytes(Paths.get(STUBS, name));
            // Archives and other binary files are sent byte for byte; only JSON is decoded as
            // UTF-8 to replace the placeholder.
            if (!name.endsWith(".json")) return new MockResponse().setBody(new Buffer().write(data));
            return new MockResponse().setBody(new String(data, "UTF-8").replace("{cdn}", url()));
        } catch (IOException e) {
            // A file missing from stubs/cdn is answered with 404.
            return new MockResponse().setResponseCode(404);
        }
    }

    public static void answer(String name, MockResponse response) {
        answers.put(name, response);
    }

    /** Answers a stubs/cdn JSON file with one of its texts replaced. */
    public static void answer(String name, String text, String replacement) throws IOException {
        String body = new String(Files.readAllBytes(Paths.get(STUBS, name)), "UTF-8");
        answer(name, new MockResponse().setBody(body.replace(text, replacement).replace("{cdn}", url())));
    }

    /** Runs the main looper, its clock advancing, until the condition holds (at most 20 s). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass advances the paused looper's clock 100 ms so posted and delayed callbacks
            // run, then sleeps 10 ms of real time for background threads; the 20 s limit is
            // wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Lays the game of stubs/cdn under /storage/emulated/0/Zenvinex, as the app unpacks it. */
    public static void layGame() {
        P7ZipApi.executeCommand(UnZip.getExtractCmd(STUBS + "game.7z", Config.GAME_PATH_FOR_UNZIP));
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain or missing file, so the recursion stops there; a
        // failed delete is ignored.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
