package t3.utils.history.gui;

import java.util.Optional;
import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.HistoryStoreBase;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.queries.saved.dialogs.SaveTrigger;

/**
 * The saved-queries window of a screen: a page with the screen's saved queries and a page with
 * its history, opened on one of them; the chosen entry goes to the screen's callbacks.
 */
public class HistoryContainer extends Dialog {

    private final SavedQueriesTab tab;
    private final SavedQueryType initialType;
    private final BookmarkTab bookmarkTab;
    private final HistoryPanel historyPanel;

    /**
     * The search text (a String) fills the history page's filter; any other value is ignored.
     * onApplyAndRun and onSave may be null when the screen offers no such action.
     */
    public HistoryContainer(Shell parent, SavedQueriesTab tab, SavedQueryType initialType, Optional<?> search,
                            HistoryStoreBase historyStore, BookmarkManager manager,
                            BiConsumer<OpenTarget, Boolean> onApply, BiConsumer<OpenTarget, Boolean> onApplyAndRun,
                            BiConsumer<SaveTrigger, OpenTarget> onSave) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        this.tab = tab;
        this.initialType = initialType;
        this.bookmarkTab = new BookmarkTab(this, tab, manager, historyStore, onApply, onApplyAndRun);
        Optional<String> searchText = search.filter(String.class::isInstance).map(String.class::cast);
        this.historyPanel = new HistoryPanel(this, tab, historyStore, onApply, onApplyAndRun, onSave, bookmarkTab, searchText);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(String.format("%s - Saved queries and history", tab.getTabName()));
    }

    @Override
    protected Point getInitialSize() {
        return new Point(900, 650);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        TabFolder folder = new TabFolder(area, SWT.TOP);
        folder.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true));

        TabItem bookmarkItem = new TabItem(folder, SWT.NONE);
        bookmarkItem.setText("Saved queries");
        bookmarkItem.setControl(bookmarkTab.createControl(folder));

        TabItem historyItem = new TabItem(folder, SWT.NONE);
        historyItem.setText("History");
        historyItem.setControl(historyPanel.createControl(folder));

        folder.setSelection(initialType == SavedQueryType.HISTORY ? historyItem : bookmarkItem);
        folder.addListener(SWT.Selection, e -> {
            boolean history = folder.getSelection()[0] == historyItem;
            historyPanel.onVisibilityChanged(history);
            bookmarkTab.onVisibilityChanged(!history);
        });
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.CLOSE_ID) {
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }
}
