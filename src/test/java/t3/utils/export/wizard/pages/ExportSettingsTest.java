package t3.utils.export.wizard.pages;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import app.utils.connman.ConnectionRegistry;
import app.utils.connman.ConnectionRegistry2;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.ExportFormat;
import t3.utils.export.core.CollectionRef;

/**
 * Two collections exported as CSV to one folder get a file each, named after the collection, and
 * the options shown below the units change what a unit writes (job 48).
 */
class ExportSettingsTest {

    @Test
    void archiveChosenInTheOptionsMakesAnArchiveDump() {
        registerConnection();
        Shell window = new Shell(Display.getDefault());
        try {
            ExportSettings page = new ExportSettings(window, null);
            page.configure(List.of(new CollectionRef(UUID.randomUUID(), "shop", "orders")), ExportFormat.MONGODUMP);
            Button archive = find(page, "One archive file (.agz)");
            archive.setSelection(true);
            archive.notifyListeners(SWT.Selection, new Event());

            Table table = (Table) page.getChildren()[2];
            assertTrue(table.getItem(0).getText(1).endsWith("orders.agz"), table.getItem(0).getText(1));
        } finally {
            window.dispose();
        }
    }

    private static Button find(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            Button found = child instanceof Button button && text.equals(button.getText()) ? button
                    : child instanceof Composite composite ? find(composite, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void registerConnection() {
        MongoConnectionInfo local = new MongoConnectionInfo();
        local.setName("local");
        ConnectionRegistry2.register(new ConnectionRegistry() {
            @Override
            public MongoConnectionInfo create(UUID parentId) {
                return null;
            }

            @Override
            public MongoConnectionInfo getConnection(UUID id) {
                return local;
            }
        });
    }

    @Test
    void eachCollectionGetsItsOwnFile() {
        registerConnection();
        Shell window = new Shell(Display.getDefault());
        try {
            ExportSettings page = new ExportSettings(window, null);
            UUID connection = UUID.randomUUID();
            page.configure(List.of(new CollectionRef(connection, "shop", "orders"), new CollectionRef(connection, "shop", "customers")),
                    ExportFormat.CSV);
            Table table = (Table) page.getChildren()[2];

            assertTrue(table.getItem(0).getText(1).endsWith("orders.csv"), table.getItem(0).getText(1));
            assertTrue(table.getItem(1).getText(1).endsWith("customers.csv"), table.getItem(1).getText(1));
        } finally {
            window.dispose();
        }
    }
}
