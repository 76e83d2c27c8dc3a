/*
 * Collects a reschema import's source connection, scan settings, per-collection units, type
 * breakdown and insertion mode. buildImportPlan turns these into a sink: one managed handle per
 * connection id among the schema keys, one ImportSource per key, and every unit's operations reset
 * and passed on with the file. toMap and fromMap are a pair: the keys, enum names and unwind root
 * pairs written by one are what the other reads, so a change to one needs the same change in the
 * other.
 */
package t3.eldanex.gui.reschema;

import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.operation.Operation;
import t3.eldanex.gui.reschema.units.Unit;
import t3.eldanex.gui.reschema.units.UnwindUnit;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.provider.ConnectionFactory;
import t3.utils.connman.provider.ConnectionHandle;
import t3.utils.extjson.JsonParser2;
import t3.utils.data.json.serializer.ShellSerializer;
import t3.utils.data.transfer.endpoints.ImportSource;
import t3.utils.data.importexport.sink.Sink;
import app.utils.document.Collection2;
import app.utils.document.FieldType;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.jsoneditor.JsonValidationException;

// Holds the settings of an import job and converts them to and from a map
public class ImportJob {

	// format version written by toMap
	private static final int VERSION = 1;
	/**
	 * Optional; toMap writes it only when set, and fromMap leaves it null when it is absent or
	 * fails to parse.
	 */
	private Collection2 sourceSchema;
	/**
	 * toMap casts outer keys to String and inner keys to FieldType, so other key types fail there.
	 */
	private Map typeBreakdown = new HashMap(); // a map from collection to field type to a Double value
	private ConnectionNode source;
	private ScanConfig scanConfig;
	/**
	 * Maps each CollectionKey to its Unit; the LinkedHashMap keeps insertion order for
	 * getAllEntries and getSchemaKeys, while fromMap installs a plain HashMap.
	 */
	private Map schemasMap = new LinkedHashMap();
	private DocumentInsertionMode insertionMode = DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;  

	/**
	 * Starts with no source schema and with empty type-breakdown and unit maps.
	 */
	public ImportJob(ConnectionNode source, ScanConfig scanConfig) {
		this.source = source;
		this.scanConfig = scanConfig;
	}

	/**
	 * Called only from fromMap, which uses it to install all the decoded state at once.
	 */
	private ImportJob(Collection2 sourceSchema, Map typeBreakdown, ConnectionNode source,
			ScanConfig scanConfig, Map schemasMap, DocumentInsertionMode insertionMode) {
		this.sourceSchema = sourceSchema;
		this.typeBreakdown = typeBreakdown;
		this.source = source;
		this.scanConfig = scanConfig;
		this.schemasMap = schemasMap;
		this.insertionMode = insertionMode;
	}

	public Collection2 getSourceSchema() {
		return sourceSchema;
	}

	public void setSourceSchema(Collection2 sourceSchema) {
		this.sourceSchema = sourceSchema;
	}

	public Map getTypeBreakdown() {
		return typeBreakdown;
	}

	public void setTypeBreakdown(Map typeBreakdown) {
		this.typeBreakdown = typeBreakdown;
	}

	public ConnectionNode getSource() {
		return source;
	}

	public void setSource(ConnectionNode source) {
		this.source = source;
	}

	public ScanConfig getScanConfig() {
		return scanConfig;
	}

	public void setScanConfig(ScanConfig scanConfig) {
		this.scanConfig = scanConfig;
	}

	/**
	 * Concatenates each unit's entries in map order; the list is new, but its elements are the
	 * units' own entry objects.
	 */
	public List getAllEntries() {
		List entries = new ArrayList();
		for (Unit unit : (Collection<Unit>) schemasMap.values()) {
			entries.addAll(unit.getEntries());
		}
		return entries;
	}

	/**
	 * Returns the map's live key view, so removing a key here also removes its unit.
	 */
	public Set getSchemaKeys() {
		return schemasMap.keySet();
	}

	public Map getSchemasMap() {
		return schemasMap;
	}

	public void setSchemasMap(Map schemasMap) {
		this.schemasMap = schemasMap;
	}

	public DocumentInsertionMode getInsertionMode() {
		return insertionMode;
	}

	public void setInsertionMode(DocumentInsertionMode insertionMode) {
		this.insertionMode = insertionMode;
	}
	
	/**
	 * Builds the sink that writes every unit's operations for the configured collections into the
	 * given file.
	 */
	public Sink buildImportPlan(File file) {
		Map handles = new HashMap();
		Map sources = new HashMap();
		for (CollectionKey key : (Set<CollectionKey>) schemasMap.keySet()) {
			UUID uuid = key.getConnectionId();

			ConnectionHandle handle;

			// Handles are cached per connection id, so collections on one connection share a
			// handle; keys on connections A, A and B create two handles.
			if (handles.containsKey(uuid)) {
				handle = (ConnectionHandle) handles.get(uuid);
			} else {
				handle = ConnectionFactory.createManaged((MongoConnectionInfo) ConnectionManager.getInstance().getConnection(uuid));
				handles.put(uuid, handle);
			}

			sources.put(key, new ImportSource(handle, key.getDatabase(), key.getCollection(),
					insertionMode));
		}

		List operations = getAllEntries();

		// Resets the same operation objects the units hold, since getAllEntries collects their own
		// entries.
		for (Operation operation : (List<Operation>) operations) {
			operation.reset();
		}

		return new ReschemaExporter(sources, operations, file);
	}

	public Map toMap() {
		Map result = new HashMap();
		// fromMap uses this key to learn that the insertion mode is stored by name.
		result.put("version", VERSION);
		if (sourceSchema != null) {
			result.put("sourceSchema", ShellSerializer.create(true).serialize(sourceSchema));
		}

		result.put("source", source.toMap());
		result.put("scanConfig", scanConfig.toMap());

		// Field types are stored by enum name, e.g. an inner entry with constant X mapped to 0.5
		// becomes "X" mapped to 0.5, which fromMap restores with valueOf.
		Map typeBreakdownMap = new HashMap();
		for (Map.Entry entry : (Set<Map.Entry>) typeBreakdown.entrySet()) {
			Map fieldTypes = new HashMap();
			for (Map.Entry fieldEntry : (Set<Map.Entry>)((Map) entry.getValue()).entrySet()) {
				fieldTypes.put(((FieldType)fieldEntry.getKey()).name(), fieldEntry.getValue());
			}
			typeBreakdownMap.put((String) entry.getKey(), fieldTypes);
		}
		result.put("typeBreakdown", typeBreakdownMap);

		Map schemas = new HashMap();
		Map roots = new HashMap();

		for (Map.Entry entry : (Set<Map.Entry>) schemasMap.entrySet()) {
			// Both maps use the key's map form as key, so fromMap finds a unit's root pair by
			// equality of those maps.
			schemas.put(((CollectionKey) entry.getKey()).toMap(), ((Unit) entry.getValue()).toMap());

			Unit value = (Unit) entry.getValue();
			// Only unwind units get a rootsMap entry, holding their root path and enabled flag;
			// fromMap relies on that entry being present to rebuild an UnwindUnit.
			if (value instanceof UnwindUnit) {
				UnwindUnit unwind = (UnwindUnit) value;
				roots.put(((CollectionKey) entry.getKey()).toMap(), new Pair(unwind
						.getRootPath(), unwind.isRootEnabled()));
			}
		}
		result.put("schemasMap", schemas);
		result.put("rootsMap", roots);
		result.put("documentInsertionMode", insertionMode.name());
		return result;
	}

	/**
	 * Reverses toMap; typeBreakdown, schemasMap, rootsMap, source and scanConfig must all be
	 * present.
	 */
	public static ImportJob fromMap(Map map) {

		String sourceSchemaJson = (String) map.get("sourceSchema");
		Collection2 sourceSchema = null;

		// A missing, empty or unparseable schema leaves sourceSchema null; a parse failure is
		// logged, not thrown.
		if (!Strings.isNullOrEmpty(sourceSchemaJson)) {
			try {
				sourceSchema = new JsonParser2().parse(sourceSchemaJson, false);
			} catch (JsonValidationException e) {
				Logger.error(e, "Failed to deserialize source schema");
			}
		}

		Map typeBreakdownMap = (Map) map.get("typeBreakdown");
		Map typeBreakdown = new HashMap();
		// Inner values are cast to Double, so each must be stored as one.
		for (Map.Entry entry : (Set<Map.Entry>) typeBreakdownMap.entrySet()) {
			Map fieldTypes = new HashMap();
			for (Map.Entry fieldEntry : (Set<Map.Entry>)((Map) entry.getValue()).entrySet()) {
				fieldTypes.put(FieldType.valueOf((String)fieldEntry.getKey()), (Double)fieldEntry.getValue());
			}
			typeBreakdown.put((String) entry.getKey(), fieldTypes);
		}

		ConnectionNode source = ConnectionNode.fromMap((Map) map.get("source"));

		Map schemas = (Map) map.get("schemasMap");
		Map roots = (Map) map.get("rootsMap");

		ScanConfig scanConfig = ScanConfig.fromMap((Map) map.get("scanConfig"));

		Map schemasByKey = new HashMap();

		for (Map.Entry entry : (Set<Map.Entry>) schemas.entrySet()) {
			CollectionKey key = CollectionKey.fromMap((Map) entry.getKey());

			// A key with a rootsMap entry becomes an UnwindUnit with that root path and enabled
			// flag; any other key becomes a plain Unit.
			if (roots.containsKey(entry.getKey())) {
				schemasByKey.put(key, UnwindUnit.fromMap(key, (Map) entry.getValue(), (String) ((Pair) roots
						.get(entry.getKey())).getFirst(), (Boolean) ((Pair) roots.get(entry
						.getKey())).getSecond()));
			} else {
				schemasByKey.put(key, Unit.fromMap(key, (Map) entry.getValue()));
			}
		}

		DocumentInsertionMode insertionMode;

		// maps without a version hold the insertion mode itself instead of its name
		if (!map.containsKey("version")) {
			insertionMode = (DocumentInsertionMode) map.get("documentInsertionMode");
		} else {
			// valueOf throws if the stored name matches no DocumentInsertionMode constant.
			insertionMode = DocumentInsertionMode.valueOf((String) map.get("documentInsertionMode"));
		}

		return new ImportJob(sourceSchema, typeBreakdown, source, scanConfig, schemasByKey,
				insertionMode);
	}
}
