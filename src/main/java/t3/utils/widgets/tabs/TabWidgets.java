package t3.utils.widgets.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * Helpers shared by the tool-bar-and-table tabs (users, roles, current operations, indexes): their
 * tool bar items and columns, and the server calls they run off the UI thread.
 */
public final class TabWidgets {

    private TabWidgets() {
    }

    /** Adds a push item to the tool bar; a null icon leaves it text-only. */
    public static ToolItem addItem(ToolBar toolBar, String text, IconName icon, SelectionListener listener) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        if (null != icon) {
            item.setImage(IconFactory.getImage(icon));
        }
        item.addSelectionListener(listener);
        return item;
    }

    public static ToolItem addItem(ToolBar toolBar, String text, IconName icon, Runnable action) {
        return addItem(toolBar, text, icon, SelectionListener.widgetSelectedAdapter(e -> action.run()));
    }

    public static TableColumn addColumn(Table table, String title, int width) {
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText(title);
        column.setWidth(width);
        return column;
    }

    /** The data of the table's selected rows. */
    public static <T> List<T> getSelectedData(Table table, Class<T> type) {
        List<T> selected = new ArrayList<>();
        for (TableItem item : table.getSelection()) {
            selected.add(type.cast(item.getData()));
        }
        return selected;
    }

    /**
     * Runs the loader off the UI thread and hands its result to the tab on the UI thread; a failure
     * shows an error dialog. Neither reaches a tab closed in the meantime.
     */
    public static <T> void loadAsync(Control tab, Callable<T> loader, String title, String failure, Consumer<T> show) {
        BackgroundTask.loadAsync(loader,
                e -> tab.getDisplay().asyncExec(() -> {
                    if (!tab.isDisposed()) Dialogs.showError(tab.getShell(), title, failure, e);
                }),
                result -> tab.getDisplay().asyncExec(() -> {
                    if (!tab.isDisposed()) show.accept(result);
                }));
    }

    /**
     * Runs a change on the server off the UI thread, then refreshes the tab; a failure is logged
     * and shown in an error dialog before the refresh.
     */
    public static void changeAsync(Control tab, Callable<?> change, String title, String failure, Runnable refresh) {
        BackgroundTask.loadAsync(change, e -> tab.getDisplay().asyncExec(() -> {
            Logger.warn(e, failure);
            if (tab.isDisposed()) return;
            Dialogs.showError(tab.getShell(), title, failure, e);
            refresh.run();
        }), result -> tab.getDisplay().asyncExec(refresh));
    }
}
