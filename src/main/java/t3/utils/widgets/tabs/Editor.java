package t3.utils.widgets.tabs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * The tab area of a window: one or more tab folders, of which the last one used is the focused one.
 * Every open editor is registered, so that tabs can be looked up across windows.
 */
public class Editor extends Composite
{
    private static final List<Editor> editors = new ArrayList<>();

    private final List<FocusableControl> folders = new ArrayList<>();
    private final Consumer<FocusableControl> folderListener;
    private FocusableControl focused;
    private int styleBits;

    public Editor(Composite parent, int style, Consumer<FocusableControl> folderListener)
    {
        super(parent, style);
        this.folderListener = folderListener;
        styleBits = style;
        setLayout(new FillLayout());
        editors.add(this);
        addDisposeListener(e -> editors.remove(this));
    }

    public static Collection<Editor> getAll()
    {
        return Collections.unmodifiableList(new ArrayList<>(editors));
    }

    /** The editor of the given shell, or null when that shell has none. */
    public static Editor forShell(Shell shell)
    {
        for (Editor editor : editors) {
            if (!editor.isDisposed() && editor.getShell() == shell) {
                return editor;
            }
        }
        return null;
    }

    /** The editor of the given shell, or else the first one open, for tabs opened from a dialog. */
    public static Editor create(Shell shell)
    {
        Editor editor = forShell(shell);
        return editor != null || editors.isEmpty() ? editor : editors.get(0);
    }

    /** Drops the colour each open tab was drawn in for its content's colour now; the tab areas and tabs stay. */
    public static void disposeAll()
    {
        for (Editor editor : getAll()) {
            for (ComboField tab : editor.getTabs()) {
                tab.setForeground(tab.getColor());
            }
        }
    }

    /** Asks every open tab whether it may close; false as soon as one refuses. */
    public static boolean confirmCloseAll()
    {
        for (Editor editor : getAll()) {
            if (editor.isDisposed()) {
                continue;
            }
            for (ComboField tab : editor.getTabs()) {
                ItemHandler handler = tab.getHandler();
                if (handler != null && !handler.canClose()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The selected tab's handler of the given class in the first open editor that shows one, or null. */
    public static <T> T find(Class<T> cls)
    {
        for (Editor editor : getAll()) {
            if (!editor.isDisposed()) {
                T tab = editor.getTab(cls);
                if (tab != null) {
                    return tab;
                }
            }
        }
        return null;
    }

    /** Adds a new tab folder to this editor. */
    public FocusableControl createFocusable()
    {
        FocusableControl folder = new FocusableControl(this, SWT.BORDER | SWT.CLOSE);
        folders.add(folder);
        if (focused == null) {
            focused = folder;
        }
        folder.addListener(SWT.Activate, e -> focused = folder);
        folder.addDisposeListener(e -> {
            folders.remove(folder);
            if (focused == folder) {
                focused = folders.isEmpty() ? null : folders.get(0);
            }
        });
        if (folderListener != null) {
            folderListener.accept(folder);
        }
        layout(true, true);
        return folder;
    }

    public List<FocusableControl> getFolders()
    {
        return Collections.unmodifiableList(folders);
    }

    /** The folder last used, made when there is none yet. */
    public FocusableControl getFocusedControl()
    {
        if (focused == null || focused.isDisposed()) {
            focused = folders.isEmpty() ? createFocusable() : folders.get(0);
        }
        return focused;
    }

    public boolean isReady()
    {
        return !isDisposed() && !folders.isEmpty();
    }

    public int getStyleBits()
    {
        return styleBits;
    }

    /** Toggles the given bits of the style; SWT.VERTICAL stacks the folders instead of placing them side by side. */
    public void setStyleBits(int style, int toggled)
    {
        styleBits = style ^ toggled;
        ((FillLayout) getLayout()).type = (styleBits & SWT.VERTICAL) != 0 ? SWT.VERTICAL : SWT.HORIZONTAL;
        layout(true, true);
    }

    public ComboField getActiveField()
    {
        return getFocusedControl().getSelectedItem();
    }

    public ItemHandler getSelectedItem()
    {
        return getFocusedControl().getActiveHandler();
    }

    /** The tabs of all folders of this editor. */
    public List<ComboField> getTabs()
    {
        List<ComboField> tabs = new ArrayList<>();
        for (FocusableControl folder : folders) {
            if (!folder.isDisposed()) {
                tabs.addAll(folder.getComboFields());
            }
        }
        return tabs;
    }

    public ComboField[] getTabItems()
    {
        return getTabs().toArray(new ComboField[0]);
    }

    /** The selected tab's content when it is of the given class, or null. */
    public <T> T getTab(Class<T> cls)
    {
        Control active = folders.isEmpty() ? null : getFocusedControl().getActiveTab();
        return cls.isInstance(active) ? cls.cast(active) : null;
    }

    /** The tabs, with their contents, whose content has the given key: in this editor, or in all editors when everywhere is set. */
    public Map<ComboField, ItemHandler> findAll(String key, boolean everywhere)
    {
        Map<ComboField, ItemHandler> found = new LinkedHashMap<>();
        for (Editor editor : everywhere ? getAll() : List.of(this)) {
            if (editor.isDisposed()) {
                continue;
            }
            for (ComboField tab : editor.getTabs()) {
                ItemHandler handler = tab.getHandler();
                if (handler != null && key.equals(handler.getKey())) {
                    found.put(tab, handler);
                }
            }
        }
        return found;
    }

    /** Selects the found tab that lies in the given folder, or else the first found; its content takes the focus when focus is set. */
    public void showResults(FocusableControl folder, Map<?, ?> results, boolean focus)
    {
        ComboField shown = null;
        for (Object key : results.keySet()) {
            if (key instanceof ComboField tab && !tab.isDisposed() && (shown == null || shown.getFolder() != folder && tab.getFolder() == folder)) {
                shown = tab;
            }
        }
        if (shown == null) {
            return;
        }
        if (focus) {
            showTab(shown);
        } else {
            focused = shown.getFolder();
            focused.setSelection(shown);
        }
    }

    /** A new tab at the given position (-1: at the end) of the folder, selected when select is set. */
    public ComboField createItem(FocusableControl folder, int index, boolean select)
    {
        ComboField item = new ComboField(folder, SWT.NONE, index);
        if (select) {
            showTab(item);
        }
        return item;
    }

    public ComboField createItem(FocusableControl folder, boolean select)
    {
        return createItem(folder, -1, select);
    }

    public ComboField createItem(FocusableControl folder)
    {
        return createItem(folder, -1, false);
    }

    public ComboField createTabItem(FocusableControl folder, boolean select)
    {
        return createItem(folder, -1, select);
    }

    public ComboField createTabItem(FocusableControl folder)
    {
        return createItem(folder, -1, false);
    }

    public ComboField newTabItem(FocusableControl folder)
    {
        return createItem(folder, -1, false);
    }

    public ComboField createExportItem(FocusableControl folder)
    {
        return createItem(folder, -1, false);
    }

    public ComboField createTab(FocusableControl folder)
    {
        return createItem(folder, -1, false);
    }

    public ComboField createTab(FocusableControl folder, boolean select)
    {
        return createItem(folder, -1, select);
    }

    public ComboField createComboField(FocusableControl folder, boolean select)
    {
        return createItem(folder, -1, select);
    }

    public ComboField addTab(FocusableControl folder)
    {
        return createItem(folder, -1, false);
    }

    /** A new tab in the folder that holds the given content parent. */
    public ComboField createField(Composite parent, boolean select)
    {
        FocusableControl folder = parent instanceof FocusableControl ? (FocusableControl) parent : getFocusedControl();
        return createItem(folder, -1, select);
    }

    /** Selects the tab in its folder and makes that folder the focused one; the folder tells its selection listeners, as a click on the tab does. */
    public void showTab(ComboField item)
    {
        if (item == null || item.isDisposed()) {
            return;
        }
        FocusableControl folder = item.getFolder();
        focused = folder;
        folder.setSelection(item);
        Event selected = new Event();
        selected.item = item;
        folder.notifyListeners(SWT.Selection, selected);
        if (item.getControl() != null && !item.getControl().isDisposed()) {
            item.getControl().setFocus();
        }
    }

    /** A new tab at the end of the folder, selected when select is set. */
    public ComboField addItem(FocusableControl folder, boolean select)
    {
        return createItem(folder, -1, select);
    }
}
