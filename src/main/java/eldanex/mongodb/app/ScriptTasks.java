package eldanex.mongodb.app;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.ShellRequest;
import app.utils.uuid.AppSettings;
import t3.core.ShellDescriptor;
import t3.eldanex.gui.model.ScriptJob;
import t3.eldanex.gui.model.ScriptUnit;
import t3.utils.display.DisplayUtils;
import t3.utils.shell.process.IntelliShell;
import t3.utils.shell.process.ShellInput;
import t3.utils.shell.process.ShellProcess;
import t3.utils.shell.process.ShellResult;
import t3.utils.tasks.ThreadPools;

/**
 * Runs IntelliShell script jobs as tasks: for each unit of the job the script runs in a mongosh
 * started for the unit's source connection, and what it prints is written to the unit's target file.
 */
public class ScriptTasks {

    private final Supplier<Shell> shell;
    private final Function<UUID, Connection2> connector;

    public ScriptTasks(Supplier<Shell> shell, Function<UUID, Connection2> connector) {
        this.shell = shell;
        this.connector = connector;
    }

    /**
     * Runs the script for every unit of the job, under a cancellable progress dialog when
     * showProgress is set and in the background otherwise; a failure is logged and shown.
     */
    public void start(String contents, ScriptJob job, boolean showProgress) {
        if (!showProgress) {
            ThreadPools.BACKGROUND_POOL.submit(() -> {
                try {
                    run(contents, job, new NullProgressMonitor());
                } catch (Exception e) {
                    failed(e);
                }
            });
            return;
        }
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell.get());
        try {
            dialog.run(true, true, monitor -> {
                try {
                    run(contents, job, monitor);
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            failed(e.getCause());
        } catch (InterruptedException e) {
            Logger.info("Script job {0} cancelled", job.getJobId());
        }
    }

    private void failed(Throwable error) {
        Logger.error(error, "Script job failed");
        DisplayUtils.asyncExec(shell.get(), () ->
                MessageDialog.openError(shell.get(), "Run Script", "The script failed: " + error.getMessage()));
    }

    private void run(String contents, ScriptJob job, IProgressMonitor monitor) throws Exception {
        List units = job.getUnits();
        monitor.beginTask("Running script", units.size());
        for (Object item : units) {
            if (monitor.isCanceled()) {
                throw new InterruptedException();
            }
            ScriptUnit unit = (ScriptUnit) item;
            Connection2 connection = connector.apply(unit.getSourceId());
            if (connection == null) {
                throw new IllegalStateException("Could not connect to the source of " + unit.getTargetFilePath());
            }
            monitor.subTask(connection.getName());
            ShellDescriptor descriptor =
                    new ShellDescriptor(AppSettings.getInstance().getMongoExecutable(), true, false, false, false);
            ShellProcess process = new IntelliShell(connection, "Script " + job.getJobId(),
                    () -> Logger.debug("Script shell exited"), descriptor, null);
            try {
                process.send(new MonitorRequest(monitor));
                String database = unit.getSource().getDatabaseName();
                if (database != null) {
                    process.execute(new ShellInput("use " + database, false, true), null, monitor::isCanceled, null);
                }
                ShellResult result = process.execute(new ShellInput(contents, 1, false, true, true), null,
                        monitor::isCanceled, null);
                write(unit, result.getText());
            } finally {
                process.dispose(true);
            }
            monitor.worked(1);
        }
        monitor.done();
    }

    private static void write(ScriptUnit unit, String output) throws IOException {
        Path file = unit.export(Paths.get(unit.getTargetFilePath()));
        Files.writeString(file, output == null ? "" : output);
    }

    /** Shows the steps of a shell start on the progress monitor, which can cancel it. */
    private static final class MonitorRequest implements ShellRequest {
        private final IProgressMonitor monitor;
        private volatile String state = "";

        MonitorRequest(IProgressMonitor monitor) {
            this.monitor = monitor;
        }

        @Override
        public String getState() {
            return state;
        }

        @Override
        public void update(String state, boolean done, boolean failed) {
            this.state = state;
            monitor.subTask(state);
        }

        @Override
        public void finish(String state, boolean success, Throwable error, boolean showError) {
            update(state, true, !success);
        }

        @Override
        public boolean isCancelled() {
            return monitor.isCanceled();
        }
    }
}
