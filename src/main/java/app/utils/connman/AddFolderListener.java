/*
 * Adds a connection folder from the manager dialog. It asks for a name, takes the parent from the
 * current tree selection and refuses a name already used at that level. It then creates the folder
 * through the manager, records an audit entry when auditing is on, and adds the new node to the
 * tree view.
 */
package app.utils.connman;

import java.time.ZonedDateTime;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.store.ConnectionTreeManager;
import t3.utils.jsoneditor.Escaper;
import t3.utils.settings.PolicySettings;

class AddFolderListener extends SelectionAdapter {

  private final ConnectionManagerDialog connectionView;

  AddFolderListener(final ConnectionManagerDialog connectionView) {
    this.connectionView = connectionView;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    String folderName;
    final InputDialog dialog =
        new InputDialog(
            connectionView.getShell(),
            "Add Connection Folder",
            "Please enter your connection folder name",
            "",
            pText -> pText.trim().isEmpty() ? "" : null);
    final int result = dialog.open();
    if (result != Window.OK) {
      return;
    }
    final String value = dialog.getValue();
    if (StringUtils.isBlank(value)) {
      return;
    }
    // The trimmed name is escaped once here, so the duplicate check, the creation call, the
    // message and the audit entry all use the escaped form.
    folderName = Escaper.DEFAULT.escape(value.trim());
    UUID parentUuid = null;
    final CollectionNames connection = connectionView.getSelectedConnection();
    // A selected folder becomes the parent, while a selected connection puts the new folder beside
    // it under that connection's own parent.
    if (connection != null) {
      if (connection.isFolder()) {
        parentUuid = connection.getId();
      } else {
        parentUuid = connection.getParentId();
      }
    }
    if (parentUuid == null) {
      // With no selection, or a selected item with no parent, the folder goes under the local
      // root.
      parentUuid = ConnectionTreeManager.getLocalUuid();
    }
    // The check is made against the manager's folder options before anything is created, so a
    // duplicate leaves the tree unchanged.
    if (connectionView
        .getManager()
        .folderExists(
            parentUuid, folderName, connectionView.getManager().getFolderOptions())) {
      MessageDialog.openInformation(
          connectionView.getShell(),
          "Add Connection Folder",
          "A folder by the name of '" + folderName + "' already exists at this level.");
      return;
    }
    final CollectionNames newFolder = connectionView.getManager().createFolder(folderName, parentUuid);
    if (PolicySettings.isAuditLogEnabled()) {
      ConfigurePage.recordAudit(
          ZonedDateTime.now(),
          "Connection Manager",
          folderName,
          "New Folder",
          result == Window.OK);
    }
    connectionView.treeView.addItem(newFolder);
  }
}
