package t3.utils.export.imports;

/**
 * Copies the documents of a collection, possibly on another connection, into the target
 * collection.
 */
public class CollectionImportItem extends ExportItem {
	private final CollectionLocation sourceLocation;

	public CollectionImportItem(CollectionLocation sourceLocation, Target target) {
		super(target);
		this.sourceLocation = sourceLocation;
	}

	public CollectionLocation getSourceLocation() {
		return sourceLocation;
	}
}
