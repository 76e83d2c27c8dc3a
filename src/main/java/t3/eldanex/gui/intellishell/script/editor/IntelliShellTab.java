package t3.eldanex.gui.intellishell.script.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.model.ScriptTab;
import t3.eldanex.gui.model.ScriptUnit;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.export.core.ExportDataSource;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The "IntelliShell Script" tab: one script per data source, each edited in a tab of its own.
 */
public class IntelliShellTab extends Composite {

    private final List<ScriptUnit> units = new ArrayList<>();
    private final List<ScriptTab> tabs = new ArrayList<>();
    private final CTabFolder folder;

    private IntelliShellTab(final FocusableControl parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        folder = new CTabFolder(this, SWT.BOTTOM | SWT.FLAT);
    }

    /**
     * @param item the main window tab that will show the new tab; the caller sets its control
     */
    public static IntelliShellTab create(final FocusableControl parent, final ComboField item) {
        return new IntelliShellTab(parent);
    }

    /** Adds a script for the data source, in a new tab that becomes the selected one. */
    public void addDataSource(final ExportDataSource source) {
        final ScriptUnit unit = ScriptUnit.create(null, source);
        unit.setUnitNumber(units.size() + 1);
        unit.setScript("");
        units.add(unit);

        final ScriptTab tab = new ScriptTab(tabs.size(), unit);
        tabs.add(tab);
        final CTabItem tabItem = new CTabItem(folder, SWT.NONE);
        tabItem.setText(tab.getLabel());
        tabItem.setToolTipText(tab.getToolTipText());
        tab.setTabItem(tabItem);

        final ScriptEditor editor = new ScriptEditor(folder, SWT.NONE, EditorLanguage.MEGASHELL,
                ScriptEditor.FLAG_UNDO | ScriptEditor.FLAG_FIND);
        editor.addTextModifyListener(event -> unit.setScript(editor.getText()));
        tabItem.setControl(editor);
        folder.setSelection(tabItem);
    }
}
