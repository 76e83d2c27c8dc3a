/*
 * Holds the read-only flag and the filter document read from a profiling status.
 * matchesProfilingFilter looks inside that document's "filter" child and decides whether the
 * filter selects operations by op, or requires that an aggregation command exists.
 */
package t3.eldanex.gui.profiler.model;

import java.util.List;

import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;

public class ProfilerFilter {

	private boolean readOnly;
	private Collection2 filterDocument;

	public ProfilerFilter(boolean readOnly, Collection2 filterDocument) {
		this.readOnly = readOnly;
		this.filterDocument = filterDocument;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public Collection2 getFilterDocument() {
		return filterDocument;
	}

	/**
	 * Returns false for a null document, a missing "filter" child, or a filter child that is not a
	 * Database node. The loop returns on the first child whose value is "query" or "command", or
	 * on the first true Boolean value; other children are skipped.
	 */
	public boolean matchesProfilingFilter() {
		if (null == filterDocument) { return false; }

		if (null != filterDocument.getChild("filter")) {
			DocumentNode filterChild = filterDocument.getChild("filter");
			if (filterChild instanceof Database) {
				for (DocumentNode child : (List<DocumentNode>) ((Database) filterChild).getChildren()) {
					if ("query".equals(child.getValue()) || "command".equals(child.getValue())) {
						return matchesOpInFilter(child);
					} else {
						Object value = child.getValue();
						if (value instanceof Boolean) {
							if ((Boolean) value) {
								return matchesAggregationExists(child);
							}
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Array nodes are judged by their first child's operator name, and other nodes by their own
	 * name. Each case also needs the operand named "op". Only $in and $eq give true; every other
	 * shape gives false.
	 */
	private boolean matchesOpInFilter(DocumentNode child) {
		if (child.isArray()) {
			DocumentNode operator = child.getFirstChild();
			if (operator.getName().equals("$in")
					&& "op".equals(operator.getFirstChild().getName())) {
				return true;
			} else if (operator.getName().equals("$nin")
					&& "op".equals(operator.getFirstChild().getName())) {
				return false;
			}
		} else {
			if ("$eq".equals(child.getName())
					&& "op".equals(child.getFirstChild().getName())) {
				return true;
			} else if ("$neq".equals(child.getName())
					&& "op".equals(child.getFirstChild().getName())) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Gives true when the node is $exists and its first child is named "command.aggregation".
	 */
	private boolean matchesAggregationExists(DocumentNode child) {
		if("$exists".equals(child.getName()) && "command.aggregation".equals(child.getFirstChild().getName())) {
			return true;
		} else if("$exists".equals(child.getName()) && "aggregation".equals(child.getFirstChild().getName()) && "command".equals(child.getFirstChild().getName())) {
			return true;
		}
		return false;
	}

}
