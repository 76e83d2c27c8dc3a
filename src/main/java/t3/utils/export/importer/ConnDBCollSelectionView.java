package t3.utils.export.importer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.nodes.DocumentView;
import t3.utils.state.ArgumentMap;

/**
 * Chooses a connection, one of its databases and one of that database's collections; the choice
 * is kept in the saved state it was opened from, and restored from it.
 */
public class ConnDBCollSelectionView extends Composite implements DocumentView {

	private final ConnDBCollSelectionFactory state;
	private final ConnectionPicker picker;
	private final Combo databaseCombo;
	private final Combo collectionCombo;

	ConnDBCollSelectionView(ConnDBCollSelectionFactory state, ArgumentMap args) {
		super((Composite) args.get("parent"), SWT.NONE);
		this.state = state;
		setLayout(new GridLayout(2, false));

		Composite connectionRow = new Composite(this, SWT.NONE);
		connectionRow.setLayout(new GridLayout(2, false));
		connectionRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		picker = new ConnectionPicker("Connection:");
		picker.build(connectionRow);
		new Label(this, SWT.NONE).setText("Database:");
		databaseCombo = new Combo(this, SWT.READ_ONLY);
		databaseCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE).setText("Collection:");
		collectionCombo = new Combo(this, SWT.READ_ONLY);
		collectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		picker.addChangeListener(this::onConnectionChanged);
		databaseCombo.addListener(SWT.Selection, e -> onDatabaseChanged(databaseCombo.getText()));
		collectionCombo.addListener(SWT.Selection, e -> state.put("collection", collectionCombo.getText()));

		Object connectionId = state.get("connectionId");
		if (connectionId != null) {
			picker.connectFromId(UUID.fromString(connectionId.toString()), getShell());
		}
	}

	private void onConnectionChanged(Connection2 connection) {
		if (isDisposed()) return;
		databaseCombo.removeAll();
		collectionCombo.removeAll();
		state.put("connectionId", connection == null ? null : connection.getId().toString());
		if (connection == null) return;
		try {
			List<String> names = new ArrayList<>();
			connection.getClient().listDatabaseNames().into(names);
			names.forEach(databaseCombo::add);
		} catch (Exception e) {
			Logger.warn(e, "Listing the databases of {} failed", connection.getName());
			return;
		}
		Object database = state.get("database");
		if (database != null && databaseCombo.indexOf(database.toString()) >= 0) {
			databaseCombo.select(databaseCombo.indexOf(database.toString()));
			onDatabaseChanged(database.toString());
		}
	}

	private void onDatabaseChanged(String database) {
		collectionCombo.removeAll();
		state.put("database", database);
		try {
			List<String> names = new ArrayList<>();
			picker.getConnection().getDatabase(database).listCollectionNames().into(names);
			names.sort(null);
			names.forEach(collectionCombo::add);
		} catch (Exception e) {
			Logger.warn(e, "Listing the collections of {} failed", database);
			return;
		}
		Object collection = state.get("collection");
		if (collection != null && collectionCombo.indexOf(collection.toString()) >= 0) {
			collectionCombo.select(collectionCombo.indexOf(collection.toString()));
		}
	}
}
