/*
 * Confirmation dialog for delete operations that can offer a checkbox for recording the deleted
 * documents in collection history. The constructor sets the starting addToHistory flag from the
 * history setting and the app-wide setting. createButtonsForButtonBar shows the checkbox only when
 * that flag starts true and history is available, and HistoryToggleListener writes each checkbox
 * change back into the field. Callers read the final choice through isAddToHistory.
 */
package app.utils.docsview;

import java.util.Optional;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.connman.HistorySetting;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;

public class DeleteHistoryDialog extends MessageDialog {

  /**
   * Package-visible so HistoryToggleListener can update it; starts false when no setting is given
   * or the checkbox is to be hidden.
   */
  boolean addToHistory;

  /**
   * Create the dialog.
   *
   * @param parentShell       the parent shell
   * @param dialogTitle       the dialog title
   * @param dialogMessage     the dialog message
   * @param dialogButtonLabel the dialog button label
   * @param historySetting    history setting
   * @param hideAddToHistory  hide the add to history button?
   */
  public DeleteHistoryDialog(Shell parentShell, String dialogTitle,
                             String dialogMessage, String[] dialogButtonLabel,
                             Optional<HistorySetting> historySetting, boolean hideAddToHistory) {
    // Uses no title image and the QUESTION icon; button index 0, the first label, is the default
    // button.
    super(
      parentShell, dialogTitle, null, dialogMessage,
      MessageDialog.QUESTION, dialogButtonLabel, 0
    );
    if (historySetting.isPresent() && !hideAddToHistory) {
      HistorySetting historyFlag = historySetting.get();
      // GLOBAL_DEFAULT defers to the app-wide collection-history setting; any other setting gives
      // true only when it equals ALWAYS_ENABLED.
      addToHistory = historyFlag == HistorySetting.GLOBAL_DEFAULT ?
        AppSettings.getInstance().isEnableCollectionHistory() :
        historyFlag == HistorySetting.ALWAYS_ENABLED;
    } else {
      addToHistory = false;
    }
  }

  /**
   * Create contents of the button bar.
   *
   * @param parent the parent
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    parent.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());
    // The checkbox is created only while the flag is true, so here the user can turn history off
    // but not on.
    if (!AppInfo.getInstance().isHistoryUnavailable() && this.addToHistory) {
      Button button = new Button(parent, SWT.CHECK);
      button.setEnabled(this.addToHistory);
      button.setSelection(this.addToHistory);
      button.setText("Add documents deleted through this operation to collection history.");
      button.setLayoutData(GridDataBuilder.create().build());
      button.addSelectionListener(new HistoryToggleListener(this, button));
    }
    // An empty label that grabs the spare width, which pushes the dialog buttons to the right of
    // the row.
    Label separator = new Label(parent, SWT.NONE);
    separator.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    GridLayout layout = (GridLayout)parent.getLayout();
    // Reserves columns for the checkbox and spacer so the buttons that the super call adds stay in
    // the same row.
    layout.numColumns += 2;
    layout.makeColumnsEqualWidth = false;
    super.createButtonsForButtonBar(parent);
  }

  public boolean isAddToHistory() {
    // Availability is checked again on every call, so unavailable history always gives false even
    // when the flag is set.
    return !AppInfo.getInstance().isHistoryUnavailable() && this.addToHistory;
  }
}
