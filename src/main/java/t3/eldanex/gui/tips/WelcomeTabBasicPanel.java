package t3.eldanex.gui.tips;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.AppInfo;
import eldanex.gui.TabOpener;
import t3.utils.state.ArgumentMap;
import t3.utils.views.ViewPanel;

/**
 * The welcome tab for systems without a usable browser: a greeting and buttons that open a new
 * connection or the connection manager.
 */
public final class WelcomeTabBasicPanel extends WelcomeTabBase implements ViewPanel {

    final WelcomeTabBasicDescriptor descriptor;

    WelcomeTabBasicPanel(WelcomeTabBasicDescriptor descriptor, ArgumentMap args) {
        super((Composite) args.get("parent"), SWT.NONE);
        this.descriptor = descriptor;
        setLayout(new GridLayout(1, false));

        Label title = new Label(this, SWT.NONE);
        title.setText("Welcome to " + AppInfo.getName());

        Label hint = new Label(this, SWT.WRAP);
        hint.setText("Connect to a MongoDB server to get started.");
        hint.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Button newConnection = new Button(this, SWT.PUSH);
        newConnection.setText("New Connection...");
        newConnection.addListener(SWT.Selection, e -> TabOpener.getCurrent().getMongoService().openConnectionDialog());

        Button manager = new Button(this, SWT.PUSH);
        manager.setText("Connection Manager...");
        manager.addListener(SWT.Selection, e -> TabOpener.getCurrent().getMongoService().openNewConnection(true));
    }
}
