/*
 * Holds the sample mode and document count for a scan, defaulting to a quick scan of 200. toMap
 * stores the mode by enum name and the count as an int, which is the form fromMap reads back.
 */
package t3.eldanex.gui.reschema;

import java.util.HashMap;
import java.util.Map;

public class ScanConfig {
	private SampleMode scanMode;
	private int numDocsToScan;
	
	public ScanConfig() {
		scanMode = SampleMode.QUICK;
		numDocsToScan = 200;
	}
	
	private ScanConfig(final SampleMode scanMode, final int numDocsToScan) {
		this.scanMode = scanMode;
		this.numDocsToScan = numDocsToScan;
	}

	public SampleMode getScanMode() {
		return scanMode;
	}

	public int getNumDocsToScan() {
		return numDocsToScan;
	}

	public void setScanMode(SampleMode scanMode) {
		this.scanMode = scanMode;
	}

	public void setNumDocsToScan(int numDocsToScan) {
		this.numDocsToScan = numDocsToScan;
	}
	
	/** What the scan reads, e.g. "Quick scan of 200 documents". */
	public String toLongDescription() {
		// Only the bounded modes show the count; FULL and DO_NOT_SCAN ignore it. RANDOM with 50
		// gives "Random sample of 50 documents".
		switch (scanMode) {
		case FULL:
			return "Full scan";
		case FIRST:
			return "First " + numDocsToScan + " documents";
		case LAST:
			return "Last " + numDocsToScan + " documents";
		case RANDOM:
			return "Random sample of " + numDocsToScan + " documents";
		case DO_NOT_SCAN:
			return "No scan";
		case QUICK:
		// Any mode not listed above also gets the quick-scan wording.
		default:
			return "Quick scan of " + numDocsToScan + " documents";
		}
	}

	public Map toMap() {
		Map map;
		
		map = new HashMap();
		map.put("scanMode", scanMode.name());
		map.put("numDocsToScan", numDocsToScan);
		
		return map;
	}
	
	public static ScanConfig fromMap(final Map map) {
		SampleMode mode;
		int numDocs;
		
		mode = SampleMode.valueOf((String) map.get("scanMode"));
		// The stored value must be an Integer; a missing entry throws NullPointerException when
		// unboxed.
		numDocs = (Integer) map.get("numDocsToScan");
		
		return new ScanConfig(mode, numDocs);
	}
}
