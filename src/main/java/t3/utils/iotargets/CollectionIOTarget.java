/*
 * Marks an IOTarget as a collection: reports type "Collection" and points its explanation text at
 * its own markdown resource.
 */
package t3.utils.iotargets;

import t3.utils.plan.IOTarget;

public class CollectionIOTarget extends IOTarget {
	public CollectionIOTarget(String name, long start, long end) {
		super(name, start, end);
	}

	@Override
	public String getType() {
		return "Collection";
	}

	@Override
	protected String getExplainPath() {
		return "t3/explain/info/iotargets/CollectionIOTarget.md";
	}
}
