package t3.common.errors.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import app.utils.DocUrls;
import t3.common.crash.reporting.CrashReporter;

/**
 * An exception the program did not handle reaches the address of acme.errorReport.url as a report,
 * from a sender that outlives the program's end, and leaves the crash file that the next start
 * offers to report.
 */
class ErrorReporterTest {

    private static final CompletableFuture<String> received = new CompletableFuture<>();
    private static volatile boolean daemonSender;
    private static final HttpServer server = serve();

    private static HttpServer serve() {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/error-report", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                daemonSender = Thread.getAllStackTraces().keySet().stream()
                        .anyMatch(t -> t.getName().equals("error-report") && t.isDaemon());
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                received.complete(body);
            });
            s.start();
            System.setProperty("acme.errorReport.url", "http://127.0.0.1:" + s.getAddress().getPort() + "/error-report");
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void reportReachesTheErrorReportAddress() throws Exception {
        assertEquals(System.getProperty("acme.errorReport.url"), DocUrls.ERROR_REPORT_URL.getUrl());

        ErrorReporter.getInstance().handleCaughtException(new IllegalStateException("widget gone"));

        String report = URLDecoder.decode(received.get(10, TimeUnit.SECONDS), StandardCharsets.UTF_8);
        assertTrue(report.contains("\"message\": \"widget gone\""), report);
        assertFalse(daemonSender);
        assertTrue(CrashReporter.getInstance().removeCrashFile());
    }
}
