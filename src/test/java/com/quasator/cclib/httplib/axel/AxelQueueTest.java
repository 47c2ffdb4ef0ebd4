/*
 * Tests downloading through AxelQueue and AxelWrapper against a local HTTP server started once for
 * the class. Every path serves the same 300000 seeded random bytes except /missing, which answers
 * 404, so each downloaded file can be compared byte for byte with the content array. Task records
 * the outcome passed to its after-hook in a future, letting tests wait with a timeout on worker
 * threads; the status test polls appendStatusElement until a worker shows progress.
 */
package com.quasator.cclib.httplib.axel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AxelQueueTest {
    private static HttpServer server;
    private static String base;
    /** 服务器上的文件内容，/missing 返回404 */
    private static byte[] content = new byte[300000];

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Seed 1 makes the content identical on every run.
        new Random(1).nextBytes(content);
        // Port 0 lets the system choose a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/missing")) {
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, content.length);
                ex.getResponseBody().write(content);
            }
            ex.close();
        });
        // A cached pool lets the server answer several connections at once instead of one by one.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Test task that completes its future with the download result, so tests can block on it.
     */
    static class Task implements AxelTask {
        final String url;
        final String filePath;
        final CompletableFuture<Boolean> result = new CompletableFuture<>();

        Task(String url, File file) {
            this.url = url;
            this.filePath = file.getPath();
        }

        public String getURLAddress() { return url; }
        public boolean hookBeforeHttpAction() { return true; }
        public String getFilePath() { return filePath; }

        public boolean hookAfterHttpAction(boolean isSuccessDownload) {
            result.complete(isSuccessDownload);
            return true;
        }
    }

    @Test
    public void workersDownloadEachTask() throws Exception {
        AxelQueue queue = new AxelQueue(2, 2, 0, 1);
        // a lands in a subdirectory that does not exist yet, and the test still expects the full
        // file there.
        Task a = new Task(base + "/a.bin", new File(folder.getRoot(), "a/a.bin"));
        Task b = new Task(base + "/b.bin", new File(folder.getRoot(), "b.bin"));
        queue.addTask(a);
        queue.addTask(b);
        assertTrue(a.result.get(30, TimeUnit.SECONDS));
        assertTrue(b.result.get(30, TimeUnit.SECONDS));
        assertArrayEquals(content, Files.readAllBytes(new File(a.filePath).toPath()));
        assertArrayEquals(content, Files.readAllBytes(new File(b.filePath).toPath()));
    }

    @Test
    public void wrapperParsesAxelOutput() {
        // Runs one download directly, without a queue, then reads the parsed exit code, size,
        // percent and speed.
        AxelWrapper wrapper = new AxelWrapper(base + "/w.bin", new File(folder.getRoot(), "w.bin").getPath(), 2, 0);
        wrapper.download();
        assertTrue(wrapper.isSuccessDownload());
        assertEquals(Integer.valueOf(0), wrapper.getReturnCode());
        assertEquals(Long.valueOf(content.length), wrapper.getFileSize());
        assertNotNull(wrapper.getPercent());
        // Speed is expected as a decimal number with an optional K or M before B/s, for example
        // 123.45KB/s.
        assertTrue(wrapper.getSpeed(), wrapper.getSpeed().matches("\\d+\\.\\d+[KM]?B/s"));
    }

    @Test
    public void bareFileNameIsDownloadedIntoTmp() {
        String name = "cclib-axel-" + System.nanoTime() + ".bin";
        // A plain file name with no directory is expected to land in /tmp, which the finally block
        // cleans up.
        AxelWrapper wrapper = new AxelWrapper(base + "/bare.bin", name, 1, 0);
        try {
            wrapper.download();
            assertTrue(wrapper.isSuccessDownload());
        } finally {
            new File("/tmp", name).delete();
        }
    }

    @Test
    public void missingFileIsReportedAsFailure() throws Exception {
        AxelQueue queue = new AxelQueue(1, 2, 0, 1);
        // The 404 must reach the hook as false rather than leave the future unanswered.
        Task task = new Task(base + "/missing", new File(folder.getRoot(), "missing"));
        queue.addTask(task);
        assertFalse(task.result.get(30, TimeUnit.SECONDS));
    }

    @Test
    public void statusShowsRunningDownload() throws Exception {
        AxelQueue queue = new AxelQueue(1, 1, 50, 1);
        Task task = new Task(base + "/slow.bin", new File(folder.getRoot(), "slow.bin"));
        queue.addTask(task);
        Element worker = null;
        // Polls every 100 ms for up to 100 rounds, about ten seconds, until a worker element with
        // a speed attribute appears.
        for (int i = 0; i < 100 && (worker == null || worker.attributeValue("speed") == null); i++) {
            Thread.sleep(100);
            Element root = DocumentHelper.createElement("pool");
            // A fresh root each round keeps only the latest status; the queue adds an axelqueue
            // child holding worker elements.
            queue.appendStatusElement(root);
            worker = root.element("axelqueue").element("worker");
        }
        assertEquals(base + "/slow.bin", worker.attributeValue("url"));
        // Percent is expected as digits only, without a % sign.
        assertTrue(worker.attributeValue("percent").matches("\\d+"));
        assertTrue(worker.attributeValue("speed").endsWith("B/s"));
        // The task must still finish after its status was read mid-download.
        assertTrue(task.result.get(30, TimeUnit.SECONDS));
    }
}
