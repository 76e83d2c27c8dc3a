package t3.utils.export.imports;

import java.util.UUID;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.utils.export.CollectionMode;

/**
 * One item of an import request: the collection that its documents are written to; the
 * subclasses say where the documents come from.
 */
public abstract class ExportItem {

	/**
	 * The collection an item is imported into, with what happens to an existing collection
	 * (null keeps it) and the data masking applied on the way.
	 */
	public static class Target extends CollectionLocation {
		private final CollectionMode collectionMode;
		private final DataMaskingModel dataMasking;

		public Target(UUID connectionId, String database, String collection, CollectionMode collectionMode,
				DataMaskingModel dataMasking) {
			super(connectionId, database, collection);
			this.collectionMode = collectionMode;
			this.dataMasking = dataMasking;
		}

		public CollectionMode getCollectionMode() {
			return collectionMode;
		}

		public DataMaskingModel getDataMasking() {
			return dataMasking;
		}
	}

	private final Target target;

	protected ExportItem(Target target) {
		this.target = target;
	}

	public Target getTarget() {
		return target;
	}
}
