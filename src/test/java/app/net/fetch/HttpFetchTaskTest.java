/*
 * Exercises HttpFetchTask against an in-process HttpServer on loopback. /fail answers 500, /echo
 * returns the posted body, /stall blocks until release, and any other path answers three text
 * lines. Recorder logs each listener call as a string. The tests check the success text,
 * error-only reporting, no request while offline, single use of a task, POST bodies and a stalled
 * read.
 */
package app.net.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpFetchTaskTest {

    /**
     * A caller's listener: records what the task reports.
     */
    static class Recorder extends RequestScheduler {

        /**
         * Listener calls come from other threads while the test thread reads, hence the
         * synchronized list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        /**
         * Written by a listener call and read by the test thread.
         */
        volatile Exception error;

        /**
         * No-op, so nothing here ever starts a second fetch.
         */
        @Override
        protected void onStart() {
        }

        @Override
        protected void onRequestComplete() {
            events.add("complete");
        }

        @Override
        public void onTimeout() {
        }

        @Override
        protected void onError(Exception e) {
            error = e;
            events.add("error");
        }

        @Override
        protected void onSuccess(String result) {
            events.add("success:" + result);
        }

        @Override
        protected void onNoNetwork() {
            events.add("noNetwork");
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private final Recorder recorder = new Recorder();

    private final HttpFetchTask task = new HttpFetchTask(context, recorder);

    /**
     * Counts requests that reach the server, proving that offline calls send nothing.
     */
    private final AtomicInteger requests = new AtomicInteger();

    /**
     * Holds /stall responses until stopServer counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    private HttpServer server;

    @Before
    public void startServer() throws Exception {

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A thread pool, so a stalled handler does not block other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            // Three lines that each end with "\n". A success is expected as "line oneline twoline
            // three", with the line ends dropped.
            String body = "line one\nline two\nline three\n";
            int status = 200;
            if (path.equals("/fail")) {
                status = 500;
            } else if (path.equals("/echo")) {
                body = "got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            } else if (path.equals("/stall")) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body length is given up front; on /fail the body is still sent with status 500.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {

        // Frees any stalled handler before the server stops without delay.
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {

        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void getOf200JoinsTheBodyLines() throws Exception {

        task.startGet(url("/ok"));
        Await.until(() -> !recorder.events.isEmpty());
        assertEquals(List.of("success:line oneline twoline three"), recorder.events);
    }

    @Test
    public void getOfAnotherStatusGivesOnlyAnError() throws Exception {

        task.startGet(url("/fail"));
        Await.until(() -> !recorder.events.isEmpty());
        // The sleep and the idle give a late second call time to appear before the list is
        // checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error"), recorder.events);
    }

    @Test
    public void noNetworkMakesNoRequest() throws Exception {

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        task.startGet(url("/ok"));
        // Both GET and POST are checked offline, each expected to report noNetwork once.
        task.startPost(url("/echo"), new StringEntity("body"));
        Thread.sleep(200);
        assertEquals(List.of("noNetwork", "noNetwork"), recorder.events);
        assertEquals(0, requests.get());
    }

    @Test
    public void taskStartedTwiceReportsIllegalState() throws Exception {

        // The second start on the same task is expected to report IllegalStateException through
        // onError before it returns. The first request still runs, which makes two events and a
        // single request.
        task.startGet(url("/ok"));
        task.startGet(url("/ok"));
        assertTrue(recorder.error instanceof IllegalStateException);
        Await.until(() -> recorder.events.size() == 2);
        assertEquals(1, requests.get());
    }

    @Test
    public void postSendsTheEntity() throws Exception {

        task.startPost(url("/echo"), new StringEntity("hello"));
        Await.until(() -> !recorder.events.isEmpty());
        assertEquals(List.of("success:got hello"), recorder.events);
    }

    @Test
    public void stalledReadGivesRequestComplete() throws Exception {

        task.startGet(url("/stall"));
        // Waits 2 s past TIMEOUT_MS. A read that never finishes is expected to report only
        // onRequestComplete, with no error or success.
        Thread.sleep(RequestScheduler.TIMEOUT_MS + 2000);
        Await.until(() -> !recorder.events.isEmpty());
        assertEquals(List.of("complete"), recorder.events);
    }
}
