package t3.utils.panels;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.ssh.SshPanel;

/**
 * The SSH tunnel page of the connection dialog, whose fields can be switched on and off together.
 */
public class SshAuthPanel extends SshPanel
{
    public SshAuthPanel(Composite parent)
    {
        super(parent);
    }

    /** Enables or disables every field of the panel. */
    protected void setControlsEnabled(boolean isEnabled)
    {
        setEnabled(this, isEnabled);
    }

    private static void setEnabled(Composite composite, boolean enabled)
    {
        for (Control child : composite.getChildren())
        {
            child.setEnabled(enabled);
            if (child instanceof Composite)
            {
                setEnabled((Composite) child, enabled);
            }
        }
    }
}
