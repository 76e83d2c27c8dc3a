/*
 * Builds a preference tab with a checkbox for showing colours and, below it, a ViewEditorPanel
 * that edits colour settings for views. The checkbox starts from the value settingsSupplier
 * returns, and the panel is enabled only when that value is true. save packs the checkbox state
 * and the panel's settings into a new ViewEditorItem and passes it to onApply. Items given to
 * setPendingItems before createContents replace the panel's items once it is built.
 */
package t3.utils.gui.collection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ValidationResult;
import t3.utils.gui.prefs.colors.types.model.ViewEditorItem;
import t3.utils.gui.dialogs.preferences.pages.colors.ViewEditorPanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class ViewListPage extends PreferencePageBase {
    private Composite contentArea;

	private final String tabTitle;

	private final ViewEditorItem settings;
	private final List items;
	/**
	 * Starts empty, so the panel keeps the items list unless setPendingItems is called before
	 * createContents. Setting it afterwards does not reach a panel that is already built.
	 */
	private List pendingItems = new ArrayList();
	/**
	 * createContents reads this twice, once for the checkbox state and once for the panel's
	 * current settings, casting each result to ViewEditorItem.
	 */
	private final Supplier settingsSupplier;
	
	ViewEditorPanel editorPanel;
	private final Consumer onApply;
	private final boolean editable;
	Button colorsCheckbox;

	public ViewListPage(Composite parent, String tabTitle, ViewEditorItem settings, List items, Supplier settingsSupplier, Consumer onApply, boolean editable) {
		super(parent);
		
		this.tabTitle = tabTitle;

		this.settings = settings;
		this.items = items;

		this.settingsSupplier = settingsSupplier;
		this.onApply = onApply;
		this.editable = editable;
	}

    @Override
    protected void createContents(Composite parent) {
        contentArea = new Composite(parent, SWT.NONE);
        contentArea.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(-1, 0).build());
        contentArea.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // Read once so that the checkbox and the panel's enabled state start out in agreement.
        boolean isShowColors = ((ViewEditorItem) settingsSupplier.get()).isShowColors();

        Composite colorOptionRow = new Composite(contentArea, SWT.NONE);
        colorOptionRow.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        colorOptionRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        add(() -> {
            String label = "Show colors in " + this.tabTitle;
            this.colorsCheckbox = new Button(colorOptionRow, SWT.CHECK);
            this.colorsCheckbox.setText(label);
            this.colorsCheckbox.setSelection(isShowColors);
            colorsCheckbox.addSelectionListener(new ColorsCheckboxListener(this));
            return new Pair(label, colorsCheckbox);
        });

        Composite editorRow = new Composite(contentArea, SWT.NONE);
        editorRow.setLayout(GridLayoutBuilder.create().margins(0, 0).extendedMargins(25, 0, 0, 0).spacing(-1, 10).build());
        editorRow.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        this.editorPanel = new ViewEditorPanel(editorRow, items, settings, (ViewEditorItem) settingsSupplier.get(), editable);
        this.editorPanel.setEnabled(isShowColors);
        if (!pendingItems.isEmpty()) {
            editorPanel.setItems(pendingItems);
        }
    }

	public ViewEditorItem collectSettings() {
	    // Reads live widget state, so createContents must have run first; before that,
	    // colorsCheckbox and editorPanel are null.
	    return new ViewEditorItem(colorsCheckbox.getSelection(), editorPanel.getSettings());
    }

	public void setPendingItems(List pendingItems) {
		this.pendingItems = pendingItems;
	}

	/** Shows colours copied from another category's page; they are stored when the page is saved. */
	public void copySettings(ViewEditorItem copied) {
		// Uses the same widgets as collectSettings, so createContents must have run first.
		colorsCheckbox.setSelection(copied.isShowColors());
		editorPanel.setEnabled(copied.isShowColors());
		editorPanel.show(copied);
	}

	@Override
	protected ValidationResult save() {
		onApply.accept(collectSettings());

		// onApply receives the settings before the base class's result is returned.
		return super.save();
	}

	@Override
	protected void loadSettings() {
		// no settings to load
	}

	@Override
	public void refresh() {
		// Reloads the panel but leaves the checkbox untouched.
		editorPanel.reload();
		loadSettings();
	}
}
