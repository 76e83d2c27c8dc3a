package t3.eldanex.gui.reschema.model;

import org.eclipse.jface.viewers.StyledString;

/**
 * One collection that a reschema unit reads from: the source collection itself, or a collection
 * merged into it by a lookup; shown by its name with its database as qualifier.
 */
public class ConnectionUnit {
	private final String database;
	private final String collection;
	private final String role;

	public ConnectionUnit(String database, String collection, String role) {
		this.database = database;
		this.collection = collection;
		this.role = role;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public StyledString getStyledTitle() {
		StyledString title = new StyledString(collection);
		title.append(" (" + database + ")", StyledString.QUALIFIER_STYLER);
		if (role != null) {
			title.append(" " + role, StyledString.DECORATIONS_STYLER);
		}
		return title;
	}
}
