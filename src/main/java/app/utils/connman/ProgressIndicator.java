package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.editor.ShellView;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.WidgetUtils;

/**
 * Progress row of a shell view, with cancel button and status, for the shell requests that run in
 * it: starting the shell and running statements.
 */
public class ProgressIndicator extends ProgressToolbar implements ShellRequest {

    private final ShellView view;
    private volatile String state = "";
    private volatile boolean cancelled;

    public ProgressIndicator(ShellView view) {
        super(view.getToolBarHost());
        this.view = view;
    }

    @Override
    public void setLabel(String label) {
        state = label;
        super.setLabel(label);
    }

    /** A click on cancel marks the request cancelled, then runs the action. */
    public void setCancelAction(Runnable action) {
        setCancelAction(e -> {
            cancelTask();
            action.run();
        });
    }

    public void cancelTask() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels as a click on the cancel button does. */
    public void stop() {
        WidgetUtils.runInUi(this::cancel);
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public void update(String state, boolean done, boolean failed) {
        setLabel(state);
        log(state, !failed, null, !done);
    }

    @Override
    public void finish(String state, boolean success, Throwable error, boolean showError) {
        this.state = state;
        log(state, success, error, false);
        flush();
        if (showError && error != null) {
            WidgetUtils.runInUi(() -> {
                Shell shell = view.getShell();
                Dialogs.showError(shell, state, error);
            });
        }
    }
}
