package t3.eldanex.gui.reschema.units;

/**
 * A field of a reschema target whose value is extracted from the source document: the path points
 * below the value an unwind extracts, or at a source field, once the value has been chosen.
 */
public class ExtractedValueUnit extends BaseUnit {
	private final String key;
	private boolean extracted;

	public ExtractedValueUnit(String key, String path, boolean extracted) {
		super(path);
		this.key = key;
		this.extracted = extracted;
	}

	/** The field's name in the target document. */
	public String getKey() {
		return key;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** True once the field reads the extracted value (or a part of it) rather than a source field. */
	public boolean isExtracted() {
		return extracted;
	}

	public void setExtracted(boolean extracted) {
		this.extracted = extracted;
	}
}
