/*
 * Dialog that asks where a reference ID should be looked up, with editable drop-downs for a
 * database and a collection, each prefilled from a hint. Database names are read from the
 * connection while the dialog area is built. fetchCollections loads the collection names for the
 * current database text once the dialog is built, and a selection listener is also attached to the
 * database combo. The OK button is enabled only while both combos hold text. okPressed copies the
 * combo texts into the fields that getDatabase and getCollection return.
 */
package app.utils.docsview;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Dialog to enter a reference to follow
 */
public class FollowReferenceDialog extends BaseDialog {

  protected Connection2 connection;
  protected String referenceId;
  /**
   * Hold the hints until OK is pressed and the combo texts at that point afterwards; after Cancel
   * they still hold the hints.
   */
  protected String database, collection;
  private Combo databaseCombo, collectionCombo;
  private Label statusLabel;

  /**
   * Dialog to enter a reference to follow
   *
   * @param shell          shell
   * @param connection     connection
   * @param referenceId    reference ID to follow
   * @param dbHint         database hint
   * @param collectionHint collection hint
   */
  public FollowReferenceDialog(Shell shell, Connection2 connection,
                               String referenceId, String dbHint, String collectionHint) {
    super(shell);
    this.connection = connection;
    this.referenceId = referenceId;
    this.database = dbHint;
    this.collection = collectionHint;
    setDialogTitle("Follow Reference");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    // The 450 width hint with the default height sets only the
    // dialog's preferred width.
    container.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).hint(450, SWT.DEFAULT).grab(true, true).build());

    Label referenceIdLabel = new Label(container, SWT.NONE);
    referenceIdLabel.setText("Reference ID:");
    Label referenceIdTag = new Label(container, SWT.NONE);
    referenceIdTag.setText(referenceId);

    Label databaseLabel = new Label(container, SWT.NONE);
    databaseLabel.setText("Select target database:");
    databaseCombo = (Combo) WidgetFactory.DROP_DOWN.create(container);
    databaseCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    // The hint is set as text before the items are added, so it shows even when it is not one of
    // the listed databases.
    databaseCombo.setText(database);
    for (String name : (List<String>) connection.getDatabaseNames()) {
      databaseCombo.add(name);
    }
    databaseCombo.addSelectionListener(new AsyncSelectionListener(this));
    // Keeps the OK button in step with typed text as well as with selections.
    databaseCombo.addModifyListener(evt -> updateOkButton());

    Label collectionLabel = new Label(container, SWT.NONE);
    collectionLabel.setText("Select target collection where the ID is defined:");
    collectionCombo = (Combo) WidgetFactory.DROP_DOWN.create(container);
    collectionCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    collectionCombo.setText(collection);
    collectionCombo.addModifyListener(evt -> updateOkButton());

    statusLabel = new Label(container, SWT.NONE);
    statusLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

    // Deferred so that the fetch starts after the dialog area has been returned and built.
    Display.getCurrent().asyncExec(this::fetchCollections);

    return container;
  }

  private void updateOkButton() {
    Button okButton = getButton(IDialogConstants.OK_ID);
    // Returns early when the OK button is disposed, so late modify events do nothing.
    if (WidgetUtils.isDisposed(okButton)) return;

    // ensure there's some text in both combos
    okButton.setEnabled(
      !databaseCombo.getText().isEmpty() &&
        !collectionCombo.getText().isEmpty()
    );
  }

  /**
   * Retrieve the list of collections and set them in the combo box
   */
  final void fetchCollections() {
    // Both texts are captured first, because the combo is cleared below.
    final String dbName = databaseCombo.getText();
    final String selectedCollection = collectionCombo.getText();
    // The database name is shortened in the middle with ".." to at most 30 characters for the
    // status messages.
    final String label = StringUtils.abbreviateMiddle(dbName, "..", 30);
    try {
      collectionCombo.removeAll();
      // removeAll also clears an SWT combo's text, so the typed collection name is put back.
      collectionCombo.setText(selectedCollection);
      statusLabel.setText("Fetching collections for " + label + " ...");
      // UI updates are posted through runInUi on the collection combo; the new names are appended
      // to the list that was just cleared.
      Consumer<List<String>> handler = cols -> WidgetUtils.runInUi(collectionCombo, () -> {
        statusLabel.setText("");
        for (String colName : cols) {
          collectionCombo.add(colName);
        }
      });
      Consumer<Throwable> err = error -> WidgetUtils.runInUi(collectionCombo, () -> {
        statusLabel.setText("Failed to retrieve collections for " + label);
        Logger.error(error);
        Dialogs.showError(getShell(), "Error Occurred", error);
      });
      // A null error in the callback means the load succeeded, and the names are then read from
      // the connection for that database.
      connection.loadCollections(dbName,
        error -> {
          if (error != null) {
            err.accept(error);
          } else {
            handler.accept(
              connection.getCollectionNames(dbName, false, true)
            );
          }
        });
    } catch (Exception e) {
      // Catches only exceptions thrown while the load is being started; failures reported to the
      // callback go through err, which also shows an error dialog.
      statusLabel.setText("Failed to retrieve collections for " + label);
      Logger.error(e);
    }
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // OK is labelled "Go to" and is the default button.
    createButton(parent, IDialogConstants.OK_ID, "Go to", true);
    createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
  }

  @Override
  protected void okPressed() {
    // The texts are read before super.okPressed closes the dialog and its widgets are gone.
    database = databaseCombo.getText();
    collection = collectionCombo.getText();
    super.okPressed();
  }

  public String getDatabase() {
    return database;
  }

  public String getCollection() {
    return collection;
  }
}
