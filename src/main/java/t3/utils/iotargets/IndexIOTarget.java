/*
 * Same as the collection target, but for an index: type "Index" with its own explanation markdown
 * resource.
 */
package t3.utils.iotargets;

import t3.utils.plan.IOTarget;

public class IndexIOTarget extends IOTarget {
	public IndexIOTarget(String name, long start, long end) {
		super(name, start, end);
	}

	@Override
	public String getType() {
		return "Index";
	}

	@Override
	protected String getExplainPath() {
		return "t3/explain/info/iotargets/IndexIOTarget.md";
	}
}
