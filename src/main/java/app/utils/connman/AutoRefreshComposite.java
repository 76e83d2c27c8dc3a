/*
 * An SSH authentication panel that first enables or disables its own controls, then asks the
 * owning connection dialog's SSL panel to recompute its state from whether it is active.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

import t3.utils.panels.SshAuthPanel;

class AutoRefreshComposite extends SshAuthPanel {
    final ConnectionDialog host;

    AutoRefreshComposite(ConnectionDialog d, Composite parent) {
        super(parent);
        this.host = d;
    }

    @Override
    protected void setControlsEnabled(boolean isEnabled) {
        super.setControlsEnabled(isEnabled);
        host.sslPanel.updateState(host.sslPanel.isActive());
    }
}
