package eldanex.gui;

import t3.utils.export.core.CollectionRef;
import t3.utils.export.CopyMode;

/**
 * Export entry naming a collection reference and whether it starts selected; only the reference
 * can be replaced.
 */
class ExportItem{
	final TabOpener opener;
	private final String name;
	private CollectionRef export;
	private boolean selected;
	private CopyMode copyMode;
	
	public ExportItem(TabOpener opener, String name, CollectionRef export, boolean selected) {
		this.opener = opener;
		this.name = name;
		this.export = export;
		this.selected = selected;
	}

	/**
	 * A database copy decision: the target database name, how it is copied, and whether the
	 * decision applies to the databases that follow.
	 */
	public ExportItem(TabOpener opener, String targetName, CopyMode copyMode, boolean applyToAll) {
		this(opener, targetName, (CollectionRef) null, applyToAll);
		this.copyMode = copyMode;
	}

	public CopyMode getCopyMode() {
		return copyMode;
	}

	public String getTargetName() {
		return name;
	}

	public boolean isApplyToAll() {
		return selected;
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
