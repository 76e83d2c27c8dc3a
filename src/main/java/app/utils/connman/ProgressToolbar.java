/*
 * Shows a strip inside the given parent holding a cancel button, an indeterminate progress bar and
 * a status label. It also acts as a MessageLogger whose lines go both to an internal LogBuffer and
 * to the label. Status changes and teardown go through WidgetUtils.runInUi and check for disposal
 * first. finish and flush both dispose the strip and lay out the parent again, but only finish
 * then runs the completion actions, in the order they were added. The cancel button starts with a
 * default listener that setCancelAction swaps for a caller's callback.
 */
package app.utils.connman;

import java.util.LinkedHashSet;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class ProgressToolbar implements MessageLogger {

    private final Composite parent;
    /**
     * Kept so setCancelAction can remove this default listener from the button.
     */
    private final SelectionAdapter cancelListener;

    private ToolItem cancelItem;
    /**
     * Package-visible so GuardedSelectionAdapter can test whether the strip is disposed.
     */
    Composite container;
    private ToolBar toolBar;
    private Label statusLabel;
    /**
     * Being a set, an action added twice runs once.
     */
    private final LinkedHashSet<Runnable> completionActions = new LinkedHashSet<>();
    private final LogBuffer log = new LogBuffer();

    public ProgressToolbar(Composite container) {
        this.parent = container;
        this.cancelListener = new CancelSelectionAdapter(this);
        this.buildToolbar();
    }

    @Override
    public String getName() {
        return log.getName();
    }

    @Override
    public void logLine(String line) {
        // Once the parent is disposed, lines are dropped entirely, not even buffered.
        if (WidgetUtils.isDisposed(this.parent)) {
            return;
        }

        this.log.logLine(line);
        this.showStatus(line);
    }

    @Override
    public void log(String text, boolean success, Throwable thrown, boolean isHtml) {
        // Goes only to the buffer; unlike logLine, it leaves the status label unchanged.
        log.log(text, success, thrown, isHtml);
    }

    @Override
    public void flush() {
        // The buffer is flushed on the calling thread. The strip's removal goes through runInUi,
        // and no completion actions run here.
        this.log.flush();

        WidgetUtils.runInUi(
                () -> {
                    if (!WidgetUtils.isDisposed(container)) {
                        container.dispose();
                        parent.layout(true);
                    }
                }
        );
    }

    /**
     * Shows the label as the current status, without logging it.
     */
    public void setLabel(String label) {
        showStatus(label);
    }

    public void addCompletionAction(OptionsPage r) {
        this.completionActions.add(r);
    }

    public void cancel() {
        // Fires a synthetic selection so whichever listener is installed, default or custom, runs.
        // Does nothing once the strip or the button is gone.
        if (WidgetUtils.isDisposed(container) || WidgetUtils.isDisposed(cancelItem)) {
            return;
        }

        cancelItem.notifyListeners(SWT.Selection, new Event());
    }

    public void finish() {
        WidgetUtils.runInUi(
                () -> {
                    if (!WidgetUtils.isDisposed(container)) {
                        container.dispose();
                        parent.layout(true);
                    }

                    // This line sits outside the disposal check, so the completion actions run
                    // even if the strip was already disposed.
                    this.completionActions.forEach(Runnable::run);
                }
        );
    }

    /**
     * Only the default listener is removed, so calling this twice leaves two guarded callbacks on
     * the button.
     */
    public void setCancelAction(Consumer consumer) {
        if (WidgetUtils.isDisposed(cancelItem)) {
            return;
        }

        this.cancelItem.removeSelectionListener(cancelListener);
        this.cancelItem.addSelectionListener(new GuardedSelectionAdapter(this, consumer));
    }

    private void buildToolbar() {
        // A three-column grid holding the tool bar, the progress wrapper and the status label.
        container = WidgetUtils.createComposite(parent, 3, false, false, false, false);
        toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(container);
        toolBar.setLayoutData(
                GridDataBuilder.create()
                        .align(SWT.BEGINNING, SWT.CENTER)
                        .grab(false, false)
                        .build()
        );

        cancelItem = new ToolItem(toolBar, SWT.PUSH);
        cancelItem.setImage(IconFactory.getImage(IconName.Cancel));
        cancelItem.addSelectionListener(cancelListener);

        // The wrapper gives the progress bar a 250-pixel width hint without grabbing extra space,
        // so the status label takes the rest.
        Composite wrapper = new Composite(container, SWT.NONE);
        wrapper.setLayoutData(
                GridDataBuilder.create()
                        .align(SWT.FILL, SWT.CENTER)
                        .span(1, 1)
                        .grab(false, false)
                        .hint(250, SWT.DEFAULT)
                        .build()
        );
        wrapper.setLayout(
                GridLayoutBuilder.create()
                        .numColumns(1)
                        .equalWidth(false)
                        .margins(0, 0)
                        .spacing(0, 0)
                        .extendedMargins(0, 0, 0, 0)
                        .build()
        );

        ProgressBar progressBar = new ProgressBar(wrapper, SWT.INDETERMINATE);
        progressBar.setLayoutData(
                GridDataBuilder.create()
                        .align(SWT.FILL, SWT.FILL)
                        .span(1, 1)
                        .grab(true, false)
                        .build()
        );

        statusLabel = new Label(container, SWT.NONE);
        statusLabel.setLayoutData(
                GridDataBuilder.create()
                        .align(SWT.BEGINNING, SWT.CENTER)
                        .span(1, 1)
                        .grab(true, false)
                        .build()
        );
    }

    private void showStatus(String line) {
        WidgetUtils.runInUi(
                () -> {
                    if (!WidgetUtils.isDisposed(container)) {
                        // Appends "..." to the text, so "Connecting" shows as "Connecting...".
                        statusLabel.setText(line + "...");

                        // Both layouts are redone because a longer label can change the strip's
                        // size and the parent's size.
                        container.layout(true);
                        parent.layout(true);
                    }
                }
        );
    }
}
