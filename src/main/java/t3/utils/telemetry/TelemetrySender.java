/*
 * Queues received telemetry events and posts them in batches as form-encoded JSON. initialize
 * registers the singleton as a listener and starts a daemon timer whose task calls send
 * periodically. send either discards the queue or passes it to doSend, depending on policy and
 * user settings. doSend, on a new thread, snapshots the queue plus a general-details document,
 * clears the queue, posts the batch and updates lastSend, which the next batch uses for
 * timeSpanMs.
 */
package t3.utils.telemetry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Timer;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.UrlUtils;
import app.utils.uuid.AppSettings;
import t3.utils.settings.PolicySettings;

public enum TelemetrySender implements TelemetryListener {
    INSTANCE;

    private static final String TELEMETRY_SERVER_URL = "https://telemetry.example";
    private static final int HTTP_OK = 200;
    /**
     * Period between scheduled sends in milliseconds: 1800000 ms is 30 minutes.
     */
    private static final int INTER_SEND_SLEEP_TIME = 1800000;
    private static final int FIRST_SEND_SLEEP_TIME = 20000; // on startup
    private static final int DEBUG_INTER_SEND_SLEEP_TIME = 5000;

    /**
     * Guarded by the synchronized initialize, so a second call logs an error and cannot register
     * the listener or schedule the timer again.
     */
    private boolean initialized = false;

    private final List<Document> events =
            Collections.synchronizedList(new ArrayList<>());
    private volatile long lastSend = System.currentTimeMillis();
    /**
     * Daemon timer, so scheduled sends do not keep the JVM running.
     */
    private final Timer timer = new Timer(true);

    /**
     * Initialize shared instance of {@code TelemetrySender} and start schedule
     * of sending telemetry data to TM server.
     */
    public synchronized void initialize() {
        if (initialized) {
            Logger.error("Attempt to initialize telemetry sender, " +
                    "but it has been initialized already");
            return;
        }

        Telemetry.INSTANCE.addListener(this);
        startSendingSchedule();

        initialized = true;
    }

    private void startSendingSchedule() {
        int interSendSleepTime = INTER_SEND_SLEEP_TIME;
        int firstSendSleepTime = FIRST_SEND_SLEEP_TIME;
        // Only the presence of the property matters. It switches both the first delay and the
        // period to 5000 ms, whatever its value.
        if (System.getProperties().containsKey("3t.useDebugInterSendSleepTime")) {
            interSendSleepTime = DEBUG_INTER_SEND_SLEEP_TIME;
            firstSendSleepTime = DEBUG_INTER_SEND_SLEEP_TIME;
        }
        timer.schedule(new TelemetrySendTask(this), firstSendSleepTime, interSendSleepTime);
    }

    @Override
    public void receive(final TelemetryEvent event, final Document details) {
        if (event == null) {
            return;
        }
        // Each queued event gets a fresh _id. The putAll below lets details overwrite _id, app or
        // event if they use those keys.
        Document telemetryEvent = new Document("_id", new ObjectId())
                .append("app", AppInfo.getAppName())
                .append("event", event.toString());
        if (details != null) {
            telemetryEvent.putAll(details);
        }
        events.add(telemetryEvent);
        Logger.debug(details != null ?
                "Logged event '" + event + "' with details: " + details.toJson() :
                "Logged event '" + event + "'.");
        // These two events trigger an immediate send that skips the settings check in send.
        if ((event == TelemetryEvent.TELEMETRY_ENABLED) || (event == TelemetryEvent.TELEMETRY_DISABLED)) {
            doSend();
        }
    }

    private Optional<Document> toDocument() {
        try {
            Document document = Telemetry.INSTANCE.createGeneralDetails();

            // Example: if the previous send finished 1800000 ms ago, timeSpanMs is 1800000. Before
            // any send, the span is counted from enum initialization.
            long spanTimeMilli = System.currentTimeMillis() - lastSend;
            document.append("timeSpanMs", spanTimeMilli);

            List<Document> events;
            // Iterating a synchronized list is not atomic, so the copy is taken under the list's
            // own lock. Adding to the copy leaves the queue unchanged.
            synchronized (this.events) {
                events = new ArrayList<>(this.events);
            }
            events.add(document);

            return Optional.of(new Document("events", events));
        } catch (Exception ex) {
            Logger.error(ex, "Failed to create telemetry document.");
        }

        return Optional.empty();
    }

    final void send() {
        // When policy reports telemetry disabled, isTelemetryDisabledByDefault alone decides: true
        // clears the queue, false sends it. Otherwise the queue is cleared unless the user allows
        // anonymous telemetry. An empty queue is never sent.
        if (PolicySettings.isTelemetryDisabled() ?
                PolicySettings.isTelemetryDisabledByDefault() :
                !AppSettings.getInstance().isSendAnonymousTelemetry()
        ) {
            events.clear();
        } else if (!events.isEmpty()) {
            doSend();
        }
    }

    private void doSend() {
        (new Thread(() -> {
            try {
                Optional<Document> telemetryDocument = toDocument();
                // The queue is cleared before posting, so a failed post loses that batch.
                events.clear();
                if (telemetryDocument.isPresent()) {
                    postToServer(telemetryDocument.get());
                }
            } catch (Exception ex) {
                Logger.error(ex, "Failed to send telemetry data");
            } finally {
                lastSend = System.currentTimeMillis();
            }
        })).start();
    }

    private void postToServer(Document document) throws IOException {
        String documentJson = document.toJson(JsonWriterSettings.builder()
                .indent(true).build());
        Logger.debug("Sending: " + documentJson);

        // The pretty-printed JSON travels as the single form field td. URL encoding yields ASCII
        // only, so the string length equals the byte count declared in Content-Length and written
        // by writeBytes.
        String urlParameters = "td=" + URLEncoder.encode(documentJson,
                StandardCharsets.UTF_8);
        HttpURLConnection connection =
                (HttpURLConnection) UrlUtils.openConnection(TELEMETRY_SERVER_URL);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        connection.setRequestProperty("Content-Length",
                String.valueOf(urlParameters.length()));
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // Seven-second connect and read timeouts limit how long a send thread can wait on the
        // server.
        connection.setConnectTimeout(7000);
        connection.setReadTimeout(7000);

        try (DataOutputStream outputStream =
                     new DataOutputStream(connection.getOutputStream())) {
            outputStream.writeBytes(urlParameters);
        }

        // A status other than 200 is only logged, with no retry.
        int statusCode = connection.getResponseCode();
        if (statusCode != HTTP_OK) {
            Logger.error("Response not OK: " + statusCode +
                    " " + connection.getResponseMessage());
        }
    }
}
