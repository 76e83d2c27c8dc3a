package t3.utils.export.formatoptions;

/**
 * One namespace that a restore imports: the database and collection it was dumped from, and the
 * database and collection it is restored into.
 */
public class FormatOption {

	private final String sourceDatabase;
	private final String sourceCollection;
	private String database;
	private String collection;

	public FormatOption(String sourceDatabase, String sourceCollection, String database, String collection) {
		this.sourceDatabase = sourceDatabase;
		this.sourceCollection = sourceCollection;
		this.database = database;
		this.collection = collection;
	}

	public String getSourceDatabase() {
		return sourceDatabase;
	}

	public String getSourceCollection() {
		return sourceCollection;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}
}
