package app.utils.gui;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FileType;
import app.utils.PropertyAccessor;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.FileDialogBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * Allows to edit a path via a text field and browse for it via a file dialog.
 *
 * 
 */
public class FilePathField extends PropertyField {

	Text pathText;
	private ToolBar toolBar;
	private ToolItem browseItem;

	/**
	 * Creates a path field.
	 *
	 * @param parent     the parent
	 * @param data       the data
	 * @param unsetValue method to supply to get the value used if the value is unset
	 */
	public FilePathField(Composite parent, PropertyAccessor data, Supplier<String> unsetValue) {
		super(parent, data, unsetValue);
	}

	/** {@inheritDoc} */
	@Override
	protected void createControl(Composite parent) {
		// A two-column row: the text grows and the browse toolbar keeps its size on the right.
		Composite comp = new Composite(parent, 0);
		comp.setLayout(GridLayoutBuilder.fillDefaults()
				.numColumns(2)
				.build());
		comp.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

		pathText = (Text) WidgetFactory.TEXT.create(comp);
		pathText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

		toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(comp);
		toolBar.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.RIGHT, SWT.CENTER)
				.grab(false, false)
				.build());
		browseItem = new ToolItem(toolBar, SWT.PUSH);
		browseItem.setImage(IconFactory.getImage(IconName.FilePicker));
		browseItem.addSelectionListener(new BrowseSelectionListener(this, comp));
	}

	/** Opens a file dialog, and returns the selected path or <code>null</code>. */
	protected String openFileDialog(Shell shell) {
		File selectedFile = (File) new FileDialogBuilder(shell, "Select File")
				.withType(FileType.ALL)
				.openFile();
		if (selectedFile == null)
			return null;
		else
			return selectedFile.getAbsolutePath();
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	/** {@inheritDoc} */
	@Override
	public void activate() {
		// The property value has to be a String; another type throws ClassCastException.
		pathText.setText((String) get());
	}

	/** {@inheritDoc} */
	@Override
	public void commit() {
		setValue(pathText.getText());
	}

	/**
	 * Creates a new FilePathField
	 * 
	 * @param parent the parent to add the Widget to
	 * @param data the property data accessor
	 * @param unsetValue the value to fall back to when unset
	 * @return the new FilePathField
	 */
	public static FilePathField create(Composite parent, PropertyAccessor data, Supplier<String> unsetValue) {
		// This wraps the Path property as a String one: set turns text into a Path with Paths.get,
		// and get turns it back with toString. A null Path throws in get.
		return new FilePathField(
				parent,
				new PropertyAccessor<>(String.class,
						(BiConsumer<Object, String>) (object, value) -> data.set(object, Paths.get(value)),
						object -> ((Path) data.get(object)).toString(),
						data.getKey()),
				unsetValue);
	}
}
