package t3.eldanex.gui.tabs2;

import java.util.function.ToDoubleFunction;

import org.bson.Document;

/**
 * One chart of the server status charts tab: the serverStatus value it plots, either as it is
 * or as a rate per second, with its recent samples.
 */
class ServerStatusChart {
    static final int MAX_SAMPLES = 120;

    final int id;
    final String title;
    final String description;
    final boolean rate;
    private final ToDoubleFunction<Document> value;

    private final double[] samples = new double[MAX_SAMPLES];
    private int count;
    private double lastRaw = Double.NaN;
    private long lastNanos;

    ServerStatusChart(int id, String title, String description, boolean rate, ToDoubleFunction<Document> value) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.rate = rate;
        this.value = value;
    }

    /** Takes the chart's value from a serverStatus document; a rate needs two documents. */
    synchronized void addSample(Document status, long nanos) {
        double raw = value.applyAsDouble(status);
        double sample = raw;

        if (rate) {
            double previous = lastRaw;
            long previousNanos = lastNanos;

            lastRaw = raw;
            lastNanos = nanos;
            if (Double.isNaN(previous) || nanos <= previousNanos) {
                return;
            }
            sample = Math.max(0, (raw - previous) * 1e9 / (nanos - previousNanos));
        }
        if (count == MAX_SAMPLES) {
            System.arraycopy(samples, 1, samples, 0, MAX_SAMPLES - 1);
            count--;
        }
        samples[count++] = sample;
    }

    synchronized double[] getSamples() {
        double[] copy = new double[count];

        System.arraycopy(samples, 0, copy, 0, count);
        return copy;
    }

    static double number(Document status, String path) {
        Object v = status;

        for (String key : path.split("\\.")) {
            if (!(v instanceof Document)) {
                return 0;
            }
            v = ((Document) v).get(key);
        }
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }
}
