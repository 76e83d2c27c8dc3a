package t3.utils.export.core;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;

/**
 * Database-level node whose children are the views of the database.
 */
public class ViewsSource extends DatabaseSource {

	public ViewsSource(UUID connectionId, String databaseName) {
		super(connectionId, databaseName);
	}

	@Override
	public String getDisplayPath() {
		return toCompactString() + " > Views";
	}

	@Override
	public StyledString getStyledDisplayPath() {
		return super.getStyledDisplayPath().append(" > Views");
	}

	@Override
	public String getTypeName() {
		return "Views";
	}

	@Override
	public String getShortName() {
		return "Views";
	}

	@Override
	public String getDescription() {
		return "All views from the specified database";
	}

	@Override
	protected List listChildren(Connection2 connection) {
		List<String> views = connection.getCollectionNames(databaseName, false, true);
		views.removeAll(connection.getCollectionNames(databaseName, false, false));
		return views;
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.VIEWS_NODE.name());
		return map;
	}

	public static ViewsSource fromMap(UUID connectionId, Map map) {
		return new ViewsSource(connectionId, (String) map.get("databaseName"));
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.VIEWS_NODE;
	}
}
