/*
 * Tests HttpQueue workers against a local server that echoes the raw query string followed by the
 * character 中, encoded in GBK for /gbk and UTF-8 otherwise. That echo checks both how parameters
 * were encoded and how the response was decoded with the task's charset. /flaky fails its first
 * call to show a failed task being queued again, and /slow blocks on a latch so a worker stays
 * busy while its status is read.
 */
package com.quasator.cclib.httplib.pool;

import static org.junit.Assert.assertEquals;

import com.quasator.cclib.httplib.strategy.HttpRequestStrategy;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpQueueTest {
    private static HttpServer server;
    private static String base;
    /**
     * Counts calls to /flaky across the class; only the first answers 500.
     */
    private static AtomicInteger flakyCalls = new AtomicInteger();
    /**
     * Shared by all tests; once counted down, /slow no longer waits.
     */
    private static CountDownLatch release = new CountDownLatch(1);

    /** 返回 "查询字符串 中"，以路径最后一段为字符集；/flaky 第一次返回500；/slow 等待 release */
    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/flaky") && flakyCalls.incrementAndGet() == 1) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            if (path.equals("/slow")) {
                try {
                    // Waits at most 20 seconds, so an unreleased latch cannot hold the handler
                    // forever.
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and goes on to answer the request.
                    Thread.currentThread().interrupt();
                }
            }
            String charset = path.equals("/gbk") ? "GBK" : "UTF-8";
            // getRawQuery keeps the percent-encoding, so the client's encoded bytes are echoed
            // exactly as sent.
            byte[] body = (ex.getRequestURI().getRawQuery() + " 中").getBytes(charset);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        // Releases any /slow handler still waiting before the server stops.
        release.countDown();
        server.stop(0);
    }

    static class Task implements HttpTask {
        final String url;
        final Map<String, String> params;
        final HttpRequestStrategy strategy;
        /**
         * Completed by the after-hook so tests can wait for the response text.
         */
        final CompletableFuture<String> body = new CompletableFuture<>();

        Task(String url, String charset, String value) {
            this.url = url;
            this.params = Collections.singletonMap("q", value);
            this.strategy = new HttpRequestStrategy(charset);
        }

        public String getURLAddress() { return url; }
        public Map<String, String> getRequestParamMap() { return params; }
        public boolean hookBeforeHttpAction() { return true; }
        public HttpRequestStrategy getStrategy() { return strategy; }

        public boolean hookAfterHttpAction(String response, HttpRequestStrategy s, String u) {
            body.complete(response);
            return true;
        }
    }

    @Test
    public void workersGetEachTaskWithParamsInItsCharset() throws Exception {
        HttpQueue queue = new HttpQueue(2, 1);
        Task utf8 = new Task(base + "/utf8", "UTF-8", "中 a");
        Task gbk = new Task(base + "/gbk", "GBK", "中");
        queue.addTask(utf8);
        queue.addTask(gbk);
        // 中 is E4 B8 AD in UTF-8 and the space becomes +; the trailing 中 decodes back only if
        // UTF-8 is used.
        assertEquals("q=%E4%B8%AD+a 中", utf8.body.get(20, TimeUnit.SECONDS));
        // In GBK 中 is D6 D0; the server also answers in GBK, so a wrong charset would garble the
        // echoed character.
        assertEquals("q=%D6%D0 中", gbk.body.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void failedRequestIsQueuedAgain() throws Exception {
        HttpQueue queue = new HttpQueue(2, 1);
        Task task = new Task(base + "/flaky", "UTF-8", "x");
        queue.addTask(task);
        assertEquals("q=x 中", task.body.get(20, TimeUnit.SECONDS));
        // Exactly two calls: the 500 and the retry that succeeded.
        assertEquals(2, flakyCalls.get());
    }

    @Test
    public void statusShowsBusyWorkerInBothForms() throws Exception {
        HttpQueue queue = new HttpQueue(2, 1);
        Task task = new Task(base + "/slow", "UTF-8", "a b");
        queue.addTask(task);
        Element root = DocumentHelper.createElement("pool");
        // Polls every 100 ms for up to ten seconds until a worker element appears, rebuilding the
        // root each round.
        for (int i = 0; i < 100 && !root.asXML().contains("<worker"); i++) {
            Thread.sleep(100);
            root = DocumentHelper.createElement("pool");
            queue.appendStatusElement(root);
            // The same status goes once under the default httpqueue element and once under an
            // element named by the argument.
            queue.appendStatusElement(root, "named");
        }
        // Lets the slow request finish; the assertions read the status already captured.
        release.countDown();
        Element worker = root.element("httpqueue").element("worker");
        assertEquals(base + "/slow", worker.attributeValue("url"));
        // The worker shows its parameters as the encoded query string, with the space as +.
        assertEquals("q=a+b", worker.attributeValue("param"));
        assertEquals("1", root.element("httpqueue").attributeValue("workernum"));
        assertEquals("q=a+b", root.element("named").element("worker").attributeValue("param"));
    }
}
