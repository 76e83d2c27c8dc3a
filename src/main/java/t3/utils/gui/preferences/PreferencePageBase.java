package t3.utils.gui.preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.highlight.PaintOverlay;

/**
 * Base of a page of the preferences dialog. The page builds its widgets on first use, keeps the
 * labelled controls that the dialog's search looks through, and saves its values on OK.
 * Subclasses override one of each group of hooks (createControls, createContents or
 * buildControls; save, saveSettings, applyValues, ...); the defaults pass on to the next name.
 */
public abstract class PreferencePageBase {
    protected final Composite parent;
    private Control control;
    private final List<Pair<String, ? extends Control>> searchEntries = new ArrayList<>();
    private final Map<Control, PaintOverlay> overlays = new HashMap<>();
    /** Top controls already owned by a page, so that pages sharing a parent tell theirs apart. */
    private static final Set<Control> CLAIMED = Collections.newSetFromMap(new WeakHashMap<>());
    /** The parent's children before this page was constructed. */
    private final List<Control> childrenBefore;

    /** The page made last, whose contents, if its constructor built them, are there when the next page is made. */
    private static PreferencePageBase lastConstructed;

    protected PreferencePageBase(Composite parent) {
        if (lastConstructed != null && lastConstructed.control == null && lastConstructed.parent == parent && parent != null) {
            lastConstructed.control = lastConstructed.newChild(lastConstructed.childrenBefore);
        }
        lastConstructed = this;
        this.parent = parent;
        this.childrenBefore = parent == null ? List.of() : List.of(parent.getChildren());
    }

    /**
     * The top control that the page created in its parent, built on first call and again after it
     * was disposed. A page that built its contents in its constructor keeps those. A page without
     * parent has none.
     */
    public Control getControl() {
        if (control == null && parent != null) {
            control = newChild(childrenBefore);
        }
        if (control == null || control.isDisposed()) {
            searchEntries.clear();
            overlays.clear();
            List<Control> before = parent == null ? List.of() : List.of(parent.getChildren());
            control = null;
            createControls(parent);
            // A page that asks for its control while building it has claimed it already.
            if (control == null) {
                control = parent == null ? null : newChild(before);
            }
        }
        return control;
    }

    private Control newChild(List<Control> before) {
        for (Control child : parent.getChildren()) {
            if (!before.contains(child) && !CLAIMED.contains(child)) {
                CLAIMED.add(child);
                return child;
            }
        }
        return null;
    }

    public boolean isControlDisposed() {
        return control == null || control.isDisposed();
    }

    /** Runs the supplier, which creates a control, and makes its text searchable. */
    public void add(Supplier<? extends Pair<String, ? extends Control>> entry) {
        Pair<String, ? extends Control> pair = entry.get();
        if (pair != null && !searchEntries.contains(pair)) {
            searchEntries.add(pair);
        }
    }

    /** Takes the supplied entry out of the search. */
    public void remove(Supplier<? extends Pair<String, ? extends Control>> entry) {
        Pair<String, ? extends Control> pair = entry.get();
        searchEntries.remove(pair);
        PaintOverlay overlay = pair == null ? null : overlays.get(pair.getValue());
        if (overlay != null) {
            overlay.setHighlighted(false);
        }
    }

    /** Whether any searchable text of the page contains the search text, ignoring case. */
    public boolean matches(String searchText) {
        String search = searchText.toLowerCase();
        return searchEntries.stream().anyMatch(e -> e.getKey() != null && e.getKey().toLowerCase().contains(search));
    }

    /** Outlines each control whose text contains the search text; true when the page matches. */
    public boolean highlight(String searchText) {
        getControl();
        String search = searchText.toLowerCase();
        for (Pair<String, ? extends Control> entry : searchEntries) {
            Control c = entry.getValue();
            if (c == null || c.isDisposed()) {
                continue;
            }
            boolean hit = entry.getKey() != null && entry.getKey().toLowerCase().contains(search);
            PaintOverlay overlay = overlays.get(c);
            if (overlay == null && hit) {
                overlay = new PaintOverlay(c, c.getParent());
                overlays.put(c, overlay);
            }
            if (overlay != null) {
                overlay.setHighlighted(hit);
                c.getParent().redraw();
            }
        }
        return matches(searchText);
    }

    public void clearHighlights() {
        for (PaintOverlay overlay : overlays.values()) {
            overlay.setHighlighted(false);
            if (!overlay.getControl().isDisposed()) {
                overlay.getControl().getParent().redraw();
            }
        }
    }

    /** A failed check of the entered values, or null when they can be applied. */
    public ValidationResult validate() {
        return null;
    }

    /** Stores the page's values; returns the first failure, or null. */
    public ValidationResult apply() {
        if (isControlDisposed()) {
            return null;
        }
        List<Supplier<ValidationResult>> steps = List.of(this::save, this::saveSettings, this::applyValues,
                this::applyAiHelperSettings, this::applyChanges, this::applyIconSettings);
        for (Supplier<ValidationResult> step : steps) {
            ValidationResult result = step.get();
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /** A page with pending changes that take effect only after a restart says so here. */
    public boolean requiresRestart() {
        return !isControlDisposed() && hasChanges();
    }

    protected boolean hasChanges() {
        return false;
    }

    protected void createControls(Composite parent) {
        createContents(parent);
    }

    protected void createContents(Composite parent) {
        buildControls(parent);
    }

    protected void buildControls(Composite parent) {
    }

    protected void loadValues() {
        loadSettings();
    }

    protected void loadSettings() {
        refreshFromSettings();
    }

    protected void refreshFromSettings() {
    }

    /** Shows the stored settings again, dropping unsaved edits. */
    public void reload() {
        refresh();
    }

    public void refresh() {
        loadValues();
    }

    public void restoreDefaults() {
        resetToDefaults();
    }

    public void resetToDefaults() {
    }

    protected ValidationResult save() {
        return null;
    }

    protected ValidationResult saveSettings() {
        return null;
    }

    public ValidationResult applyValues() {
        return null;
    }

    public ValidationResult applyAiHelperSettings() {
        return null;
    }

    protected ValidationResult applyChanges() {
        return null;
    }

    protected ValidationResult applyIconSettings() {
        return null;
    }
}
