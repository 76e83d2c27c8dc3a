package eldanex.gui;

import t3.utils.export.CollectionRef;

/**
 * Export entry naming a collection reference and whether it starts selected; only the reference
 * can be replaced.
 */
class ExportItem{
	final TabOpener opener;
	private final String name;
	private CollectionRef export;
	private boolean selected;
	
	public ExportItem(TabOpener opener, String name, CollectionRef export, boolean selected) {
		this.opener = opener;
		this.name = name;
		this.export = export;
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public CollectionRef getExport() {
		return export;
	}

	public String getName() {
		return name;
	}
}
