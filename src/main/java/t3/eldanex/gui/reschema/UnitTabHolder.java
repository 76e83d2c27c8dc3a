package t3.eldanex.gui.reschema;

/**
 * A row of the reschema view: one unit, and the editor it is open in, if any.
 */
public class UnitTabHolder {
	private final ImportJob unit;
	private SchemaTreeView editor;

	public UnitTabHolder(ImportJob unit) {
		this.unit = unit;
	}

	public ImportJob getUnit() {
		return unit;
	}

	public SchemaTreeView getEditor() {
		return editor;
	}

	public void setEditor(SchemaTreeView editor) {
		this.editor = editor;
	}
}
