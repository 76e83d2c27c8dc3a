/*
 * Handles a click on refresh for the resources pane: it logs telemetry, starts a server sync and
 * then refreshes the pane. When the account's email is unverified, a warning dialog with a
 * verification link is shown first, unless the stored refreshEmailNotVerified setting is already
 * 1. Once the dialog has been opened, the setting is written as 1.
 */
package t3.eldanex.gui.panes;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

import t3.common.license.account.SharingPolicy;
import t3.common.dialog.ServerSync;
import t3.utils.gui.dialogs.CustomMessageDialog;
import app.utils.uuid.AppSettings;
import t3.utils.telemetry.Telemetry;

class RefreshResourcesListener2 extends SelectionAdapter {
   final MyResourcesPane resourcesPanel;

   RefreshResourcesListener2(MyResourcesPane resourcesPanel) {
      this.resourcesPanel = resourcesPanel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      Telemetry.INSTANCE.logRefreshServerResourcesClicked();
      ServerSync.refreshServerSync();
      if (!SharingPolicy.isEmailVerified()) {
         // The notice is shown only once
         int refreshCount = AppSettings.getInstance().getAppSettingsStore().getInt("refreshEmailNotVerified");
         // Any stored value other than 1 shows the notice.
         if (refreshCount != 1) {
            // The link's listener is built inside the content function before the dialog variable
            // exists, so the dialog is passed through this reference, which is filled in before
            // open().
            AtomicReference<Dialog> dlgRef = new AtomicReference<>();
            Dialog dlg = new CustomMessageDialog(this.resourcesPanel.getShell(), "Email not verified", null, null, MessageDialog.WARNING, new String[]{IDialogConstants.OK_LABEL}, 0, (Function<Composite, Control>) (parent) -> {
               Link emailVerLink = new Link(parent, SWT.WRAP);
               emailVerLink.setText("You can currently only see your local resources. To create and receive shared folders, please <a>verify your email here</a>, or through the Preferences.");
               emailVerLink.addSelectionListener(new RefreshResourcesListener(this, dlgRef));
               return emailVerLink;
            });
            dlgRef.set(dlg);
            ((Dialog)dlg).open();
            AppSettings.getInstance().getAppSettingsStore().setInt("refreshEmailNotVerified", 1);
         }
      }

      // The pane refreshes whether or not the notice was shown.
      this.resourcesPanel.refresh();
   }

}
