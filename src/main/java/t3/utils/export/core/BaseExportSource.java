package t3.utils.export.core;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils;

/**
 * Base of the export sources that read one collection through a query of their own; the
 * collection they read is kept beside the database.
 */
public abstract class BaseExportSource extends DatabaseSource {

	protected String collectionName;

	public BaseExportSource(UUID connectionId, String databaseName, String collectionName) {
		super(connectionId, databaseName);
		this.collectionName = collectionName;
	}

	@Override
	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	/**
	 * The collection the query reads, or null while none is chosen.
	 */
	public CollectionRef getCollectionRef() {
		return collectionName == null ? null : new CollectionRef(getConnectionId(), databaseName, collectionName);
	}

	@Override
	public String getDisplayPath() {
		return super.getDisplayPath() + " > " + collectionName;
	}

	@Override
	public StyledString getStyledDisplayPath() {
		return super.getStyledDisplayPath().append(" > ").append(TextUtils.styleText(String.valueOf(collectionName), getSubcategoryStyle()));
	}

	@Override
	public String toCompactString() {
		return getDisplayPath();
	}

	@Override
	public String getShortName() {
		return collectionName;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("collectionName", collectionName);
		return map;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(collectionName, ((BaseExportSource) o).collectionName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), collectionName);
	}
}
