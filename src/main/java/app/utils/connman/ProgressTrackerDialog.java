/*
 * Modal progress dialog that also serves as a MessageLogger. Log calls go into a ProgressTracker,
 * and a worker thread started by open takes each update from the tracker's blocking queue. The
 * worker then applies the update on the UI thread as a row in an operation/status table, a
 * one-line status and, for errors, a details text. The dialog can open itself on the first logged
 * line, and flush either closes it or enables OK with a full progress bar. Closing the shell or
 * pressing Escape runs the cancel callbacks; disposing the dialog area runs the dispose callbacks
 * and stops the worker.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import app.utils.ErrorTextFormatter;
import app.utils.Platform;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitContainer;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Dialog for reporting what part of a task is running, its status, and any relevant details
 */
public class ProgressTrackerDialog extends BaseDialog implements MessageLogger {
   /**
    * Run in insertion order when the dialog area is disposed.
    */
   private final LinkedHashSet<EditDocumentListener> disposeCallbacks = new LinkedHashSet<>();
   /**
    * Run in insertion order on shell close or Escape. The first one is the constructor's, which
    * sets ready.
    */
   final LinkedHashSet<Task> cancelCallbacks = new LinkedHashSet<>();
   /**
    * Set by the first open call and used to refuse a second one. Update application, auto-open and
    * flush also check it.
    */
   boolean opened = false;
   private boolean finished = false;
   private boolean autoOpen = true;
   /**
    * Set only by the constructor's cancel callback. Once true, it suppresses auto-open and keeps
    * flush from enabling OK, and isEnabled reports it.
    */
   private boolean ready = false;
   /**
    * Passed to setDetailsHidden when the buttons are built; there, true shows the details pane.
    */
   private boolean detailsHidden;
   /**
    * When true, flush closes the dialog. It defaults to the inverse of detailsHidden.
    */
   private boolean closeWhenDone;
   private Image icon;
   private String title = "";
   private String status = "";
   private Button detailsButton;
   private Label statusLabel;
   SplitContainer detailsPane;
   private Table table;
   /**
    * One read-only details text per failed update, created on its first error and reused after
    * that; only applyUpdate touches it, on the UI thread.
    */
   private Map<ProgressUpdate, Text> detailTexts = new HashMap<>();
   /**
    * The stack shows a single bar: indeterminate at first, then replaced by a full smooth bar in
    * updateProgressBar.
    */
   private StackLayout stackLayout;
   private ProgressBar progressBar;
   private ProgressTracker tracker = new ProgressTracker();
   /**
    * One table row per update object, looked up by equals/hashCode, so a later equal update
    * rewrites its row instead of adding one.
    */
   private Map<ProgressUpdate, TableItem> itemsByTask = Collections.synchronizedMap(new HashMap<>());
   /**
    * Runs processUpdates. It is set by open and cleared by the worker itself when its loop ends.
    */
   private Thread worker = null;
   private boolean running = true; // .. Flag to control whether the update thread should keep trying to get updates from the appropriate blocking queue

   /**
    * With the one-argument constructor, detailsHidden is false, so the details pane starts
    * excluded and the dialog closes itself on flush.
    */
   public ProgressTrackerDialog(Shell parent, boolean detailsHidden) {
      super(parent);
      this.detailsHidden = detailsHidden;
      this.closeWhenDone = !detailsHidden;
      setBlockOnOpen(true);
      setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
      setDialogTitle("Connecting");
      icon = IconFactory.getImage(IconName.Server);
      status = "Connecting...";
      // This callback is added first, so cancelling marks the dialog ready before any callback
      // added later runs.
      addCancelCallback((Task)() -> ready = true);
}

   public ProgressTrackerDialog(Shell parent) {
      this(parent, false);
   }

   @Override
   public void create() {
      super.create();

      // .. Connect our cancellation actions for two events that can cause cancellation:
      // . A) a window close or the X button being clicked
      // . B) the default binding for the Escape key
      getShell().addListener(SWT.Close, event -> cancelCallbacks.forEach(Task::run));
      // Only the Escape traversal cancels; other traversal keys are left alone.
      getShell().addListener(SWT.Traverse, event -> {
         if (event.detail == SWT.TRAVERSE_ESCAPE) {
            Logger.debug("Escape pressed");
            cancelCallbacks.forEach(Task::run);
         }
      });
   }

   @Override
   public boolean isEnabled() {
      // Reports whether the dialog was cancelled, since only the cancel callback sets ready; it
      // does not reflect widget state.
      return ready;
   }

   public void setMessages(String title, String status) {
      setTitle(title);
      setStatus(status);
   }

   public void setTitle(String title) {
      // Null becomes empty. createDialogArea reads title and status once and leaves out a label
      // whose text is empty, so these setters only take effect before the dialog is created.
      this.title = Strings.nullToEmpty(title);
   }

   public void setStatus(String status) {
      this.status = Strings.nullToEmpty(status);
   }

   public void showConnectingTo(CollectionNames names) {
      setMessages("Connecting to:", names.getName());
   }

   public void setIcon(Image icon) {
      this.icon = icon;
   }

   public void setAutoOpen(boolean autoOpen) {
      this.autoOpen = autoOpen;
   }

   public void setTitleText(String title) {
      // Sets the shell's title text, unlike setTitle, which sets the message line above the
      // status.
      setDialogTitle(title);
   }

   @Override
   protected void createButtonsForButtonBar(Composite parent) {
      // .. The button bar holds four columns:
      // . 1) Show/Hide details, 2) spacer, 3) OK, 4) Cancel

      var layoutData = GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build();
      parent.setLayoutData(layoutData);

      detailsButton = createButton(parent, 3, "Show details", true);
      detailsButton.addSelectionListener(new DetailsButtonAdapter(this));
      // Safe here because JFace builds the dialog area, and with it detailsPane and statusLabel,
      // before the button bar.
      setDetailsHidden(detailsHidden);

      var spacer = new Label(parent, SWT.NONE);
      layoutData = GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build();
      spacer.setLayoutData(layoutData);

      // .. Count the spacer label as a column
      var layout = (GridLayout) parent.getLayout();
      // JFace's createButton adds a grid column for each button it makes, but a plain label does
      // not, so the spacer's column is added by hand.
      layout.numColumns += 1;
      layout.makeColumnsEqualWidth = false;

      var okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
      // OK stays disabled until flush enables it, which happens only when the dialog opened,
      // wasn't cancelled and doesn't close itself.
      okButton.setEnabled(false);
      okButton.addSelectionListener(new OkButtonAdapter(this));

      var cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
      cancelButton.addSelectionListener(new CancelButtonAdapter(this));
   }

   @Override
   protected Control createDialogArea(Composite parent) {
      var container = (Composite)super.createDialogArea(parent);

      // Width hint of 500 pixels for the dialog area; its height follows the content.
      var layoutData = GridDataBuilder.fillDefaults().hint(500, SWT.DEFAULT).grab(true, true).build();
      container.setLayoutData(layoutData);

      var layout = GridLayoutBuilder.fillDefaults().margins(10, 10).spacing(10, 10).build();
      container.setLayout(layout);

      // Dispose callbacks run first. Then a live worker is stopped by clearing running and
      // interrupting its blocking take; without both, the loop would wait on the queue again.
      container.addDisposeListener(e -> {
         Logger.debug("Disposing/Closing");
         disposeCallbacks.forEach(EditDocumentListener::run);

         if (worker != null && worker.isAlive()) {
            running = false;
            worker.interrupt(); // .. If the thread is running, then we need to make sure it stops processing updates
         }
      });

      var messagesContainer = new Composite(container, SWT.NONE);
      layoutData = GridDataBuilder.fillDefaults().grab(true, false).build();
      messagesContainer.setLayoutData(layoutData);

      layout = GridLayoutBuilder.fillDefaults().spacing(10, 10).numColumns(2).build();
      messagesContainer.setLayout(layout);

      // The title row spans both columns and is created only for a non-empty title.
      if (!title.isEmpty()) {
         var titleLabel = new Label(messagesContainer, SWT.NONE);
         layoutData = GridDataBuilder.fillDefaults().span(2, 1).grab(true, false).build();
         titleLabel .setLayoutData(layoutData);
         titleLabel.setText(title);
      }

      // The icon and status share one row and are both left out when the status is empty. This
      // local label is separate from the statusLabel field, which shows the latest update.
      if (!status.isEmpty()) {
         var iconLabel = new Label(messagesContainer, SWT.NONE);
         iconLabel.setImage(icon);
         layoutData = GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).build();
         iconLabel.setLayoutData(layoutData);

         var statusLabel = new Label(messagesContainer, SWT.NONE);
         statusLabel.setText(status);
      }

      // .. Create a panel that will hold the progress bar(s)
      var progressContainer = new Composite(container, SWT.NONE);
      layoutData = GridDataBuilder.fillDefaults().grab(true, false).build();
      progressContainer.setLayoutData(layoutData);
      layout = GridLayoutBuilder.fillDefaults().spacing(10, 10).build();
      progressContainer.setLayout(layout);

      // .. A subpanel that holds the actual progress bar: Initially its StackLayout shows just an indeterminate
      // . progress bar, which is switched out for a full determinate bar when an error is shown or the task finishes
      var progressCanvas = new Composite(progressContainer, SWT.NONE);
      layoutData = GridDataBuilder.fillDefaults().grab(true, false).build();
      progressCanvas.setLayoutData(layoutData);
      stackLayout = new StackLayout();
      progressCanvas.setLayout(stackLayout);
      progressBar = new ProgressBar(progressCanvas, SWT.INDETERMINATE);
      stackLayout.topControl = progressBar;

      createDetailsArea(container);

      // .. Ensure layout is current
      container.layout();

      return container;
   }

   protected void createDetailsArea(Composite parent) {
      // One-line summary of the latest update, shown when the details pane is excluded and hidden
      // when it is shown.
      statusLabel = new Label(parent, SWT.NONE);
      var layoutData = GridDataBuilder.fillDefaults().grab(true, false).build();
      statusLabel.setLayoutData( layoutData );

      // Vertical split holding the operations table and, below it, one text per failed update as
      // errors arrive.
      detailsPane = new SplitContainer(parent, SWT.VERTICAL);

      layoutData = GridDataBuilder.fillDefaults().grab(true, true).hint(700, 300).build();
      detailsPane.setLayoutData(layoutData);

      // .. Holder for the table of operations and their status
      var tableHolder = new TableHolderComposite(detailsPane, SWT.NONE);
      table = (Table) WidgetFactory.TABLE.create(tableHolder);

      // With theming on Windows, row text is painted by hand: EraseItem clears the foreground bit
      // so the native text isn't drawn, and PaintItem draws it instead.
      if (Platform.isWindows() && ThemeSettings.current.isEnabled()) {
         table.addListener(SWT.EraseItem, event -> event.detail &= ~SWT.FOREGROUND);
         table.addListener(SWT.PaintItem, event -> {
            var item = (TableItem) event.item;

            // Selected rows use the system selection text color, and the selected bit is then
            // cleared from the event detail.
            if ((event.detail & SWT.SELECTED) != 0) {
               event.gc.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
               event.detail &=  ~SWT.SELECTED;
            }

            var text = item.getText(event.index);
            var image = item.getImage(event.index);

            // Centers the text vertically; for example, a 20-pixel row with 14-pixel-high text
            // gives an offset of 3.
            var yOffset = (event.height - event.gc.textExtent(text).y) / 2;
            var xOffset = 5;

            // An image is drawn 1 pixel below the cell top and pushes the text from 5 to 25 pixels
            // in.
            if (image != null) {
               event.gc.drawImage(image, event.x, event.y + 1);
               xOffset = 25;
            }

            event.gc.drawText(text, event.x + xOffset, event.y + yOffset, true);
         });
      }

      var column1 = new TableColumn(table, SWT.NONE);
      column1.setText("Operation");

      var column2 = new TableColumn(table, SWT.NONE);
      column2.setText("Status");

      var tblLayout = new TableColumnLayout();
      tableHolder.setLayout( tblLayout );

      // Columns share the width 75 to 25, so on a 400-pixel table Operation gets about 300 and
      // Status about 100.
      tblLayout.setColumnData(column1, new ColumnWeightData(75));
      tblLayout.setColumnData(column2, new ColumnWeightData(25));

      // On Linux, both columns also get a TableViewer column with a blank label provider. Rows are
      // still filled directly by applyUpdate.
      if (Platform.isLinux()) {
         var tview = new TableViewer(table);
         var columnView1 = new TableViewerColumn(tview, column1);
         columnView1.setLabelProvider(WidgetUtils.blankLabelProvider(new ColumnLabelProvider()));
         var columnView2 = new TableViewerColumn(tview, column2);
         columnView2.setLabelProvider(WidgetUtils.blankLabelProvider(new ColumnLabelProvider()));
      }
   }

   /**
    * True shows the details pane, hides the status label and sets the button to "Hide details";
    * false does the reverse. exclude keeps the invisible control from taking layout space, and the
    * shell height is refitted afterward.
    */
   protected void setDetailsHidden(boolean hidden) {
      if (hidden) {
         detailsButton.setText("Hide details");
      } else {
         detailsButton.setText("Show details");
      }

      var layoutData = (GridData) detailsPane.getLayoutData();
      layoutData.exclude = !hidden;
      detailsPane.setVisible(hidden);

      layoutData = (GridData) statusLabel.getLayoutData();
      layoutData.exclude = hidden;
      statusLabel.setVisible(!hidden);

      detailsPane.getParent().layout(true, true);

      adjustSize();
   }

   @Override
   public int open() {
      // A second call returns -1 without opening anything; opened is set before the worker starts.
      if (opened) {
         Logger.warn("Already open or opening");
         return -1;
      } else {
         opened = true;
      }

      // An existing worker is only logged; the reference is replaced by a new thread either way.
      if (this.worker != null) {
         Logger.warn("Thread already exists");
      }

      // .. Use a separate thread to process updates for the dialog
      this.worker = new UpdateThread(this, this::processUpdates, "ProgressTrackerDialog.ProgressProcessor");
      this.worker.start();

      // .. Note: This call blocks as long as the dialog is open when blockOnOpen is set
      var result = super.open();

      // Wakes the worker from its blocking take once open returns.
      if(this.worker != null) {
         worker.interrupt();
      }

      return result;
   }

   private void processUpdates() {
      do {
         try {
            // Blocks until the tracker queues an update.
            var update = tracker.getUpdates().take();

            // A stopped update is not shown: it closes the dialog and ends the loop.
            if (update.stopped) {
               close();
               break;
            } else {
               // syncExec makes the worker wait until the UI thread has applied each update, so
               // rows change in queue order.
               Display.getDefault().syncExec(() -> {
                  if (opened) {
                     applyUpdate(update);
                  }
               });
            }
         } catch (SWTException disposed) {
            // An SWTException from syncExec means the display or a widget is gone, so the loop
            // ends.
            break;
         } catch (InterruptedException ok) {
            // .. An interrupt only wakes up the blocking take; the running flag decides whether to continue
         }
      } while(running);

      // Indicate to other methods that the thread has finished
      worker = null;
   }

   private void applyUpdate(ProgressUpdate update) {
      // Updates are dropped once the table is disposed, which can happen while the worker is still
      // draining the queue.
      if (table.isDisposed()) {
         return;
      }

      // The first update for a key adds a row. Later ones rewrite that row unless it was disposed.
      var item = itemsByTask.get(update);
      if (item == null) {
         item = new TableItem(table, SWT.NONE);
         itemsByTask.put(update, item);
      } else if (item.isDisposed()) {
         return;
      }

      item.setText(0, update.message);
      item.setForeground(0, Theme.getColor("text", getShell().getDisplay().getSystemColor(SWT.COLOR_BLACK)));

      // Status column: null means in progress. An indeterminate result shows "n/a" whether it
      // succeeded or failed; otherwise the column shows OK or Failed. Theme colors fall back to
      // the given system colors.
      if (update.succeeded == null) {
         item.setForeground(1, Theme.getColor("progress-tracker-in-progress", Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE)));
         item.setText(1, "In progress");
      } else if (update.succeeded) {
         if (update.indeterminate) {
            item.setForeground(1, ThemeSettings.current.isDarkTheme() ? getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY) : getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            item.setText(1, "n/a");
         } else {
            item.setForeground(1, Theme.getColor("progress-tracker-ok", Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN)));
            item.setText(1, "OK");
         }
      } else {
         if (update.indeterminate) {
            item.setForeground(1, ThemeSettings.current.isDarkTheme() ? getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY) : getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            item.setText(1, "n/a");
         } else {
            item.setForeground(1, Theme.getColor("progress-tracker-failed", Display.getCurrent().getSystemColor(SWT.COLOR_RED)));
            item.setText(1, "Failed");
         }
      }

      // Selecting the row keeps the latest update highlighted.
      table.setSelection(item);

      // Null and true both count as not failed, so an update "Loading" reads "Loading  ..." while
      // running or succeeded and "FAILED: Loading" when it failed.
      if (update.succeeded != Boolean.FALSE) {
         statusLabel.setText(update.message + "  ...");
      } else {
         statusLabel.setText("FAILED: " + update.message);
      }

      // Only determinate errors get a details text, and the error is logged on each such update.
      if (update.error != null && !update.indeterminate) {
         Logger.error(update.error, "Update is {0}", update);
         var details = detailTexts.get(update);
         if (details == null) {
            details = new Text(detailsPane, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
            var layoutData = GridDataBuilder.fillDefaults().grab(true, false).build();
            details.setLayoutData(layoutData);

            // Doubles the last weight in the split before storing the text; for example, weights
            // {60, 40} become {60, 80}.
            var weights = detailsPane.getWeights();
            weights[weights.length -1] *= 2;
            detailsPane.setWeights(weights);
            detailTexts.put(update, details);
         }

         // For ReplicaConnectException only its message is shown. Other errors go through
         // ErrorTextFormatter with an empty first argument.
         if (update.error instanceof ReplicaConnectException) {
            details.setText(((ReplicaConnectException)update.error).getMessage());
         } else {
            details.setText(ErrorTextFormatter.format("", update.error));
         }

         // Any determinate error swaps in the full bar, which stops the indeterminate animation.
         updateProgressBar();
      }

      // Refits the shell height to the new row or details text.
      adjustSize();
   }

   @Override
   public void logLine(String message) {
      // .. On the first message, open the dialog on the UI thread unless it is suppressed or cancelled
      if (autoOpen && !ready && !opened) {
         // The conditions are checked again on the UI thread, because cancel, open or setAutoOpen
         // can run between the two checks. Blocking is turned off so that open returns at once
         // instead of holding up the UI runnable.
         Display.getDefault().asyncExec(() -> {
            if (autoOpen && !ready && !opened && TabOpener.getCurrent().isActive()) {
               setBlockOnOpen(false);
               open();
               WidgetUtils.bringToFront(getShell());
            }
         });
      }
      // Every line goes to the tracker whether or not the dialog opens.
      tracker.logLine(message);
   }

   @Override
   public void log(String message, boolean success, Throwable error, boolean indeterminate) {
      tracker.log(message, success, error, indeterminate);
   }

   @Override
   public String getName() {
      return tracker.getName();
   }

   /**
    * Marks the task as finished; closes the dialog or enables its OK button
    */
   @Override
   public void flush() {
      finished = true;
      tracker.flush();
      // Runs later on the UI thread. With closeWhenDone the dialog closes; otherwise, if it opened
      // and wasn't cancelled, OK is enabled and the bar is filled. A dialog that never opened and
      // doesn't close itself is left as it is.
      Display.getDefault().asyncExec(() -> {
         if (closeWhenDone) {
            close();
         } else if (!ready && opened) {
            getButton(IDialogConstants.OK_ID).setEnabled(true);
            updateProgressBar();
         }
      });
   }

   /**
    * Fits the shell's height to its content after the details pane or a details text changed; the
    * width the user gave it is kept.
    */
   private void adjustSize() {
      var shell = getShell();
      if (shell == null || shell.isDisposed()) {
         return;
      }
      // Example: a 600×300 shell whose content now prefers 520×420 becomes 600×420, while a wider
      // preference widens it.
      var preferred = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
      shell.setSize(Math.max(shell.getSize().x, preferred.x), preferred.y);
      shell.layout(true, true);
   }

   private void updateProgressBar() {
      // Replace the indeterminate bar with a full one
      progressBar = new ProgressBar(progressBar.getParent(), SWT.SMOOTH);
      stackLayout.topControl.dispose();
      stackLayout.topControl = progressBar;
      progressBar.setSelection(progressBar.getMaximum());
   }

   public void setCloseWhenDone(boolean closeWhenDone) {
      // Read only when flush's UI runnable runs, so a change made before then still counts.
      this.closeWhenDone = closeWhenDone;
   }

   public void addDisposeCallback(EditDocumentListener callback) {
      // Callbacks are kept in a set, so adding the same instance twice runs it only once.
      disposeCallbacks.add(callback);
   }

   public void addCancelCallback(Task callback) {
      // Later callbacks run after the constructor's ready flag is set, in the order they were
      // added.
      cancelCallbacks.add(callback);
   }
}
