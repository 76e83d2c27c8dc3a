/*
 * Maps each QueryHintType ordinal to a switch case number from 1 to 3; ordinals not listed stay 0.
 */
package eldanex.gui;

// ordinal lookup table for switches over QueryHintType
class QueryHintTypeSwitchMap {

	static final int[] $SwitchMap$t3$eldanex$gui$QueryHintType = new int[QueryHintType.values().length];

	static {
		// A missing constant throws NoSuchFieldError, which is caught so the other entries still
		// get filled.
		try {
			$SwitchMap$t3$eldanex$gui$QueryHintType[QueryHintType.COLLECTION_SCAN.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$t3$eldanex$gui$QueryHintType[QueryHintType.INDEX_NAME.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$t3$eldanex$gui$QueryHintType[QueryHintType.INDEX_SPEC_DOC.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}

}
