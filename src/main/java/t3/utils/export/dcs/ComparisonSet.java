package t3.utils.export.dcs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.diff.rows.TreeComparisonRow;
import t3.compare2.ComparisonModel;

/**
 * The unit of work of a data compare task: the comparisons of the compare tab's model, as the tab
 * saves them with its state and files them as a task.
 */
public class ComparisonSet {

	private final ComparisonModel model;

	public ComparisonSet(ComparisonModel model) {
		this.model = model;
	}

	public ComparisonModel getModel() {
		return model;
	}

	/**
	 * A set with copies of the comparisons, not bound to tree items, so that later edits in the
	 * tab do not reach it.
	 */
	public ComparisonSet copy() {
		ComparisonModel copy = new ComparisonModel();
		for (TreeComparisonRow row : model.getRows()) {
			copy.getRows().add(new TreeComparisonRow(row.copy()));
		}
		copy.setSourceConnectionIds(new ArrayList<>(model.getSourceConnectionIds()));
		copy.setTargetConnectionIds(new ArrayList<>(model.getTargetConnectionIds()));
		return new ComparisonSet(copy);
	}

	/**
	 * The comparisons under "comparisonSet", each as its config's map, with the ids of the
	 * connections they were made on.
	 */
	public Map toMap() {
		List<Map> comparisons = new ArrayList<>();
		for (TreeComparisonRow row : model.getRows()) {
			comparisons.add(row.toMap());
		}
		Map<String, Object> set = new LinkedHashMap<>();
		set.put("comparisons", comparisons);
		set.put("sourceConnectionIds", model.getSourceConnectionIds().stream().map(UUID::toString).collect(Collectors.toList()));
		set.put("targetConnectionIds", model.getTargetConnectionIds().stream().map(UUID::toString).collect(Collectors.toList()));
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("comparisonSet", set);
		return map;
	}
}
