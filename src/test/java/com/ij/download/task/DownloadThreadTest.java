/*
 * Tests DownloadThread end to end against a local HttpServer that sends a fixed 20000-byte body in
 * two parts with a pause between them. Each test goes through run, which starts a download with
 * DownloadHandler.start, may act on it from the test thread while it runs, joins the thread and
 * then drains the main looper so that listener calls can be checked. The two latches let a test
 * stop a download mid-transfer: /slow sends 5000 bytes, signals firstPartSent and then holds the
 * rest until sendRest is counted down.
 */
package com.ij.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ij.download.listener.DownloadListener;
import com.ij.f.d.download.config.DownloadConfig;
import com.ij.f.d.download.exception.DownloadException;
import com.ij.f.d.download.model.DownloadInfo;
import com.ij.f.d.download.state.DownloadState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The bytes depend on their position, from (byte)(i * 31), so a file that is shifted, cut
     * short or padded fails assertArrayEquals.
     */
    private static final byte[] BODY = new byte[20000];
    private HttpServer server;
    /**
     * JUnit makes a new instance for each test, so both latches start at 1 in every test.
     */
    private final CountDownLatch firstPartSent = new CountDownLatch(1);
    private final CountDownLatch sendRest = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 31);
        // Port 0 lets the system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get", ex -> send(ex, "attachment; filename=report.pdf; size=20000", 0));
        server.createContext("/files/data.bin", ex -> send(ex, null, 0));
        // The quoted name starts with a parent-folder step; the test expects the file to be saved
        // as evil.bin inside saveDir.
        server.createContext("/evil", ex -> send(ex, "attachment; filename=\"../evil.bin\"", 0));
        server.createContext("/slow", ex -> send(ex, null, 1));
        server.createContext("/missing", ex -> {
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Releases a /slow handler that may still be waiting, so it does not sit out its 10-second
        // await after the test.
        sendRest.countDown();
        server.stop(0);
    }

    /** Sends BODY in two parts; pause 0 sleeps between them, pause 1 waits for sendRest. */
    private void send(HttpExchange ex, String disposition, int pause) {
        try (OutputStream out = ex.getResponseBody()) {
            // The header has to be added before sendResponseHeaders, which writes out all headers.
            if (disposition != null) ex.getResponseHeaders().add("Content-Disposition", disposition);
            ex.sendResponseHeaders(200, BODY.length);
            out.write(BODY, 0, 5000);
            // Flushing pushes the first 5000 bytes to the client before the pause, so the download
            // holds a partial file while the handler waits.
            out.flush();
            firstPartSent.countDown();
            // 60 ms is longer than the 10 ms progress interval set in run, so the transfer runs
            // across several intervals.
            if (pause == 0) Thread.sleep(60);
            else sendRest.await(10, TimeUnit.SECONDS);
            out.write(BODY, 5000, BODY.length - 5000);
        } catch (Exception ignored) {
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static class Recorder implements DownloadListener {
        final List<String> events = new ArrayList<>();
        DownloadState state;
        Exception error;
        boolean offMain;

        private void mark(String event) {
            // Every callback is expected on the main looper; a single call from another thread
            // sets this flag, and run then fails.
            if (Looper.myLooper() != Looper.getMainLooper()) offMain = true;
            events.add(event);
        }

        @Override
        public void onStateChanged(DownloadInfo info, DownloadState s) {
            mark("state " + s);
            state = s;
        }

        @Override
        public void onProgress(DownloadInfo info, long elapsedTime, long currentSpeed) {
            // A progress call with zero or negative speed or elapsed time is recorded under its
            // own name, so a test can assert that none happened.
            mark(currentSpeed > 0 && elapsedTime > 0 ? "progress" : "bad progress");
        }

        @Override
        public void onError(DownloadInfo info, Exception e) {
            mark("error");
            error = e;
        }
    }

    interface Step {
        void run() throws Exception;
    }

    private final DownloadConfig config = new DownloadConfig();

    private Recorder run(DownloadInfo info, Step whileRunning) throws Exception {
        config.progressInterval = 10;
        Recorder recorder = new Recorder();
        // The download runs on its own thread, and whileRunning runs on the test thread at the
        // same time.
        DownloadThread thread = DownloadHandler.start(config, info, recorder);
        if (whileRunning != null) whileRunning.run();
        thread.join(15000);
        assertFalse("download did not end", thread.isAlive());
        // The listener calls wait in the main looper and run only when it is idled here, so events
        // and state are read only after this line.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("listener called off the main thread", recorder.offMain);
        return recorder;
    }

    private DownloadException errorOf(String url, String dir) throws Exception {
        DownloadInfo info = new DownloadInfo(url, dir, null);
        Recorder recorder = run(info, null);
        assertEquals(DownloadState.ERROR, info.state);
        assertTrue(String.valueOf(recorder.error), recorder.error instanceof DownloadException);
        return (DownloadException) recorder.error;
    }

    @Test
    public void downloadsWholeFileUnderContentDispositionNameWithProgress() throws Exception {
        File dir = tmp.newFolder();
        DownloadInfo info = new DownloadInfo(url("/get?id=7"), dir.getPath(), null);
        Recorder recorder = run(info, null);

        assertEquals(DownloadState.FINISHED, info.state);
        assertTrue(recorder.events.toString(), recorder.events.contains("progress"));
        assertFalse(recorder.events.toString(), recorder.events.contains("bad progress"));
        assertEquals("state FINISHED", recorder.events.get(recorder.events.size() - 1));
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "report.pdf").toPath()));
        // A single entry shows that no extra or partial file was left next to report.pdf.
        assertEquals(1, dir.list().length);
    }

    @Test
    public void namesFileFromUrlSegmentOrGivenNameAndKeepsItInSaveDir() throws Exception {
        // This creates tmp/a/b, so dir.getParentFile() is a, and a must hold only b afterwards.
        File dir = tmp.newFolder("a", "b");
        run(new DownloadInfo(url("/files/data.bin"), dir.getPath(), null), null);
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "data.bin").toPath()));

        // A given name takes precedence over the Content-Disposition name that /get sends.
        run(new DownloadInfo(url("/get"), dir.getPath(), "mine.pdf"), null);
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "mine.pdf").toPath()));

        // a header naming a parent folder still saves into saveDir
        run(new DownloadInfo(url("/evil"), dir.getPath(), null), null);
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "evil.bin").toPath()));
        assertEquals(1, dir.getParentFile().list().length);
    }

    @Test
    public void settingStateToStoppedEndsDownloadWithStoppedState() throws Exception {
        File dir = tmp.newFolder();
        DownloadInfo info = new DownloadInfo(url("/slow"), dir.getPath(), null);
        Recorder recorder = run(info, () -> {
            assertTrue(firstPartSent.await(10, TimeUnit.SECONDS));
            // The state is set from the test thread while the download is held at 5000 bytes; the
            // test expects the download thread to see it before it finishes.
            info.state = DownloadState.STOPPED;
            sendRest.countDown();
        });

        assertEquals(DownloadState.STOPPED, info.state);
        assertEquals(DownloadState.STOPPED, recorder.state);
        assertFalse(recorder.events.toString(), recorder.events.contains("state FINISHED"));
        // Less than 20000 bytes shows the download stopped partway instead of reading to the end.
        assertTrue(info.downloadedLength < BODY.length);
    }

    @Test
    public void failuresReachOnErrorWithTheirCodes() throws Exception {
        String dir = tmp.newFolder().getPath();
        DownloadException notFound = errorOf(url("/missing"), dir);
        assertEquals(13, notFound.code);
        assertEquals("404", notFound.getMessage());

        int closedPort;
        // The socket is closed when the try block ends, so nothing listens on closedPort when the
        // download connects to it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(10, errorOf("http://127.0.0.1:" + closedPort + "/x.bin", dir).code);

        // The save folder is never created, so writing the file fails with code 2 even though the
        // server answers.
        assertEquals(2, errorOf(url("/files/data.bin"), new File(dir, "no/such").getPath()).code);

        // a transfer that stalls ends in a read error instead of hanging
        config.connectTimeout = 500;
        // /slow sends 5000 bytes and then waits for sendRest, which is only counted down in
        // stopServer, so the read stalls; the test expects the 500 ms setting to end it with code
        // 11. config is a field, so this value applies only to this test.
        assertEquals(11, errorOf(url("/slow"), dir).code);
    }
}
