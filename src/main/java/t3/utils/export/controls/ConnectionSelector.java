package t3.utils.export.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;

/**
 * A field showing the chosen connection (and database and collection, where there is one); a
 * click on it runs the action that chooses a connection. Shows the placeholder while empty.
 */
public class ConnectionSelector extends Composite {

	private final CLabel label;
	private final Runnable onConnect;
	private final String placeholder;

	public ConnectionSelector(Composite parent, Runnable onConnect, String placeholder, Image icon) {
		super(parent, SWT.NONE);
		this.onConnect = onConnect;
		this.placeholder = placeholder;
		setLayout(new FillLayout());
		label = new CLabel(this, SWT.NONE);
		label.setImage(icon);
		label.addListener(SWT.MouseUp, e -> connect());
		clear();
	}

	/** Runs the action that chooses the connection. */
	public void connect() {
		onConnect.run();
	}

	public void show(Connection2 connection, String databaseName, String collectionName) {
		StringBuilder text = new StringBuilder(connection.getName());
		if (databaseName != null) {
			text.append(" > ").append(databaseName);
			if (collectionName != null) {
				text.append(" > ").append(collectionName);
			}
		}
		label.setText(text.toString());
		label.setToolTipText(text.toString());
		requestLayout();
	}

	public void clear() {
		label.setText(placeholder);
		label.setToolTipText(null);
		requestLayout();
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		label.setBackground(color);
	}
}
