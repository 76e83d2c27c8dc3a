package t3.eldanex.gui.tabs2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.Connection2;
import app.utils.uuid.AppSettings;

/**
 * The server status charts panel: it polls serverStatus on its connection at the interval set in
 * the preferences and plots the charts that the user selected.
 */
public class PreferenceContentProvider extends Composite {

    final Connection2 connection;
    final List charts = new ArrayList();
    final Set<Integer> selectedChartIds = new TreeSet<>();
    final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Server status fetch");
        t.setDaemon(true);
        return t;
    });

    private final Timer timer = new Timer("Server status poller", true);
    private final AtomicLong lastUpdate = new AtomicLong(System.nanoTime());
    private final Label statusLabel;
    private final Composite chartArea;

    protected PreferenceContentProvider(Composite parent, Connection2 connection) {
        super(parent, SWT.NONE);
        this.connection = connection;
        setLayout(new GridLayout(1, false));

        addChart("Connections", "Current number of client connections.", false, s -> ServerStatusChart.number(s, "connections.current"));
        addChart("Queries", "Query operations per second.", true, s -> ServerStatusChart.number(s, "opcounters.query"));
        addChart("Inserts", "Insert operations per second.", true, s -> ServerStatusChart.number(s, "opcounters.insert"));
        addChart("Updates", "Update operations per second.", true, s -> ServerStatusChart.number(s, "opcounters.update"));
        addChart("Deletes", "Delete operations per second.", true, s -> ServerStatusChart.number(s, "opcounters.delete"));
        addChart("Commands", "Commands per second.", true, s -> ServerStatusChart.number(s, "opcounters.command"));
        addChart("Network In", "Bytes received per second.", true, s -> ServerStatusChart.number(s, "network.bytesIn"));
        addChart("Network Out", "Bytes sent per second.", true, s -> ServerStatusChart.number(s, "network.bytesOut"));
        addChart("Resident Memory", "Resident memory of the server process in MB.", false, s -> ServerStatusChart.number(s, "mem.resident"));

        for (String id : AppSettings.getInstance().getServerStatusSelectedCharts()) {
            try {
                selectedChartIds.add(Integer.valueOf(id));
            } catch (NumberFormatException e) {
                // a chart of an earlier version: it is no longer offered
            }
        }
        selectedChartIds.removeIf(id -> id >= charts.size());
        if (selectedChartIds.isEmpty()) {
            for (int i = 0; i < 4; i++) {
                selectedChartIds.add(i);
            }
        }

        Composite bar = new Composite(this, SWT.NONE);
        bar.setLayout(new GridLayout(2, false));
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button select = new Button(bar, SWT.PUSH);
        select.setText("Select Charts...");
        select.addSelectionListener(new OpenChartDialogListener(this));
        statusLabel = new Label(bar, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        chartArea = new Composite(this, SWT.NONE);
        chartArea.setLayout(new GridLayout(2, true));
        chartArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        refreshCharts();

        int period = Math.max(1000, AppSettings.getInstance().getServerStatusPeriodMillis());
        timer.schedule(new ServerStatusPoller(this, lastUpdate, period, TimeUnit.MILLISECONDS), 0, period);
        addDisposeListener(e -> {
            timer.cancel();
            executor.shutdownNow();
        });
    }

    private void addChart(String title, String description, boolean rate, java.util.function.ToDoubleFunction<Document> value) {
        charts.add(new ServerStatusChart(charts.size(), title, description, rate, value));
    }

    void openChartDialog() {
        new ChartSelectionDialog(this, getShell()).open();
    }

    /** Rebuilds the chart area with one canvas per selected chart. */
    void refreshCharts() {
        for (Control c : chartArea.getChildren()) {
            c.dispose();
        }
        for (Object o : charts) {
            ServerStatusChart chart = (ServerStatusChart) o;

            if (selectedChartIds.contains(chart.id)) {
                Canvas canvas = new Canvas(chartArea, SWT.DOUBLE_BUFFERED | SWT.BORDER);
                canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                canvas.setToolTipText(chart.description);
                canvas.setData(chart);
                canvas.addPaintListener(e -> paintChart(e, chart));
            }
        }
        chartArea.layout(true, true);
    }

    void redrawCharts() {
        for (Control c : chartArea.getChildren()) {
            c.redraw();
        }
    }

    /** Keeps the selected chart ids in the preferences. */
    void saveChartSelection() {
        Set<String> ids = new TreeSet<>();

        for (Integer id : selectedChartIds) {
            ids.add(String.valueOf(id));
        }
        AppSettings settings = AppSettings.getInstance();
        settings.setServerStatus(settings.getServerStatusPeriodMillis(), ids);
        settings.save();
    }

    /** Adds a fetched serverStatus document to every chart; called on the poller's thread. */
    void updateStatus(Document status) {
        long now = System.nanoTime();

        for (Object chart : charts) {
            ((ServerStatusChart) chart).addSample(status, now);
        }
        getDisplay().asyncExec(() -> {
            if (isDisposed()) {
                return;
            }
            statusLabel.setText("Host: " + status.get("host", "") + "   Version: " + status.get("version", ""));
            redrawCharts();
        });
    }

    /** Shows that the status has not been refreshed for a while. */
    void updateStatusView() {
        statusLabel.setText("Waiting for the server status...");
        redrawCharts();
    }

    private void paintChart(PaintEvent e, ServerStatusChart chart) {
        GC gc = e.gc;
        Rectangle area = ((Canvas) e.widget).getClientArea();
        double[] samples = chart.getSamples();
        double max = 1;

        for (double s : samples) {
            max = Math.max(max, s);
        }
        String last = samples.length == 0 ? "-" : String.format("%,.1f", samples[samples.length - 1]);
        gc.drawString(chart.title + ": " + last, 4, 2, true);

        int top = gc.getFontMetrics().getHeight() + 6;
        int height = area.height - top - 4;
        if (samples.length < 2 || height <= 0) {
            return;
        }
        int[] points = new int[samples.length * 2];
        double step = (area.width - 8) / (double) (ServerStatusChart.MAX_SAMPLES - 1);
        int offset = ServerStatusChart.MAX_SAMPLES - samples.length;

        for (int i = 0; i < samples.length; i++) {
            points[i * 2] = 4 + (int) Math.round((offset + i) * step);
            points[i * 2 + 1] = top + height - (int) Math.round(samples[i] / max * height);
        }
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
        gc.drawPolyline(points);
    }
}
