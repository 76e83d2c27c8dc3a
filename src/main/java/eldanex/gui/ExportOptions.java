package eldanex.gui;

import t3.utils.export.CopyMode;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.tree.CollectionNode;

class ExportOptions {
	
	// the exported collection node
	final CollectionNode source;
	
	// how a clash with the target is treated
	final CopyMode clashPolicy;
	
	// how the exported documents are inserted into the target collection
	final DocumentInsertionMode insertMode;
	
	// the name of the target collection
	final String target;
	
	// whether the documents of the exported collection are exported
	final boolean includeData;
	
	// whether existing target data is dropped on a clash
	final boolean dropExisting;
	
	// whether indexes are processed
	final boolean includeIndexes;
		

	/**
	 * The constructor's last two arguments are includeIndexes then dropExisting, the reverse of
	 * field order; swapping them at call sites goes undetected.
	 */
	ExportOptions(final CollectionNode source, final CopyMode clashPolicy, final DocumentInsertionMode insertMode, final String target, final boolean includeData, final boolean includeIndexes, final boolean dropExisting) {

		this.source = source;
		this.clashPolicy = clashPolicy;
		this.insertMode = insertMode;
		this.target = target;
		this.includeData = includeData;
		this.includeIndexes = includeIndexes;
		this.dropExisting = dropExisting;
		
		// the insert mode implied by the clash policy is computed but not stored
		if (clashPolicy == CopyMode.CREATE_NEW_TARGET) {
			@SuppressWarnings("unused")
			final DocumentInsertionMode insertMode2 = DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;			
		}
		else if (clashPolicy == CopyMode.REPLACE_TARGET) {
			@SuppressWarnings("unused")
			final DocumentInsertionMode insertMode2 = DocumentInsertionMode.OVERWRITE_EXISTING;
		}
				
	}
	
}
