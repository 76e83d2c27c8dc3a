/*
 * Holds a job's identifier and its list of script units, and converts the whole job to and from a
 * nested map of plain values. toMap always writes version 2 with string UUIDs, while the map
 * constructor also accepts version 1 maps that hold UUID objects. Copies are made by a round trip
 * through toMap and the map constructor, which rebuilds every unit via ScriptUnit.fromMap.
 * registerConverters sets up XStream aliases for this class and the related model classes.
 */
package t3.eldanex.gui.model;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.export.DocsTableViewStateConverter;
import t3.utils.export.ExportContainer;

public class ScriptJob {
	/**
	 * Format version written by toMap; the map constructor branches on the stored value so it can
	 * still read older maps.
	 */
	private static final int VERSION = 2;
	UUID jobId;
	private List units = new ArrayList();

	public ScriptJob(UUID jobId) {
		this.jobId = jobId;
	}

	public ScriptJob(Map map) {
		this.units = new ArrayList();

		// Version above 1 stores the id as a string and version 1 stores a UUID object. Any other
		// map, including one with no jobId, gets a fresh random id.
		if (map.containsKey("jobId") && (int) map.get("version") > 1) {
			this.jobId = UUID.fromString((String) map.get("jobId"));
		} else if (map.containsKey("jobId") && (int) map.get("version") == 1) {
			this.jobId = (UUID) map.get("jobId");
		} else {
			this.jobId = UUID.randomUUID();
		}

		// The units key must be present. Each entry is a unit map rebuilt through
		// ScriptUnit.fromMap, kept in stored order.
		List unitsMaps = (List) map.get("intelliShellScriptJobUnits");

		for (Object unitsMap : unitsMaps) {
			units.add(ScriptUnit.fromMap((Map) unitsMap));
		}
	}

	public UUID getJobId() {
		return jobId;
	}

	public void setUnits(List units) {
		this.units = units;
	}

	public List getUnits() {
		return units;
	}

	/**
	 * Each unit is written as its own map, so every element of units must be a ScriptUnit.
	 * Listeners registered on the units are not part of the map.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("version", VERSION);
		map.put("jobId", jobId.toString());
		map.put("intelliShellScriptJobUnits",
		        units.stream().map(unit -> ((ScriptUnit) unit).toMap()).collect(Collectors.toList()));
		return map;
	}

	/**
	 * Round-trips through toMap, so the copy holds new ScriptUnit objects with the same ids and no
	 * listeners, and an invalid target keeps its invalid path.
	 */
	public ScriptJob copy() {
		return new ScriptJob(toMap());
	}

	/**
	 * Unlike copy, gives the job and each of its units a fresh random id; this job is left
	 * unchanged.
	 */
	public ScriptJob copyWithNewId() {
		final ScriptJob copy = copy();
		copy.regenerateId();
		return copy;
	}

	public void regenerateId() {
		jobId = UUID.randomUUID();
		for (Object unit : units)
			((ScriptUnit) unit).regenerateId();
	}

	// Maps the short XML element names and legacy type names onto the current fields and classes.
	public static void registerConverters(XStream xStream) {
		try {
			// getDeclaredField makes a registration fail if a field is renamed. Because all calls
			// share one try block, the first missing field logs an error and skips every alias
			// after it, type aliases included.
			xStream.aliasField("IZ", ScriptJob.class, ScriptJob.class.getDeclaredField("jobId").getName());
			xStream.aliasField("Ja", ScriptJob.class, ScriptJob.class.getDeclaredField("units").getName());
			xStream.aliasField("Jb", ScriptUnit.class, ScriptUnit.class.getDeclaredField("unitId").getName());
			xStream.aliasField("fJ", ScriptUnit.class, ScriptUnit.class.getDeclaredField("sourceId").getName());
			xStream.aliasField("Jc", ScriptUnit.class, ScriptUnit.class.getDeclaredField("script").getName());
			xStream.aliasField("Jd", ScriptUnit.class, ScriptUnit.class.getDeclaredField("targetFilePath").getName());
			xStream.aliasField("Je", ScriptUnit.class, ScriptUnit.class.getDeclaredField("hierarchy").getName());
			xStream.aliasField("IA", ScriptUnit.class, ScriptUnit.class.getDeclaredField("source").getName());
			xStream.aliasField("Jf", ScriptUnit.class, ScriptUnit.class.getDeclaredField("target").getName());
			xStream.aliasField("Jg", ScriptUnit.class, ScriptUnit.class.getDeclaredField("listeners").getName());
			xStream.aliasField("Jh", ScriptUnit.class, ScriptUnit.class.getDeclaredField("unitNumber").getName());
			// Reusing IA here does not clash with ScriptUnit's alias, because XStream field
			// aliases are scoped to the class they are registered for.
			xStream.aliasField("IA", HierarchyPath.class, HierarchyPath.class.getDeclaredField("source").getName());
			xStream.aliasField("Ji", ScriptTab.class, ScriptTab.class.getDeclaredField("index").getName());
			xStream.aliasField("Gb", ScriptTab.class, ScriptTab.class.getDeclaredField("unit").getName());
			xStream.aliasField("Jj", ScriptTab.class, ScriptTab.class.getDeclaredField("tabItem").getName());
			xStream.aliasField("Jk", ScriptTarget.class, ScriptTarget.class.getDeclaredField("validity").getName());
			xStream.aliasField("Jl", ScriptTarget.class, ScriptTarget.class.getDeclaredField("container").getName());
			xStream.aliasField("Jm", PathValidity.class, PathValidity.class.getDeclaredField("invalidPath").getName());
			xStream.aliasField("Jn", PathValidity.class, PathValidity.class.getDeclaredField("valid").getName());
			xStream.aliasField("bsa", DocsTableViewStateConverter.class, DocsTableViewStateConverter.class.getDeclaredField("path").getName());
			xStream.aliasField("boa", DocsTableViewStateConverter.class, DocsTableViewStateConverter.class.getDeclaredField("directory").getName());

			xStream.aliasType("t3.eldanex.gui.h.a.b.a", ScriptJob.class);
			xStream.aliasType("t3.eldanex.gui.h.a.b.b", ScriptUnit.class);
			xStream.aliasType("t3.eldanex.gui.h.a.b.d", ScriptTab.class);
			xStream.aliasType("t3.eldanex.gui.h.a.b.e", ScriptTarget.class);
			xStream.aliasType("t3.eldanex.gui.h.a.b.f", PathValidity.class);
			xStream.aliasType("t3.utils.export.u", ExportContainer.class);
			xStream.aliasType("t3.utils.export.w", DocsTableViewStateConverter.class);
		} catch (NoSuchFieldException e) {
			// The failure is only logged, so the caller's XStream keeps whatever aliases were
			// registered before it.
			Logger.error(e, "Field not found");
		}
	}
}
