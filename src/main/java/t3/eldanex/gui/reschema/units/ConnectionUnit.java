package t3.eldanex.gui.reschema.units;

/**
 * A field of a reschema target that is filled from the field at its path in the source document.
 */
public class ConnectionUnit extends BaseUnit {
	private final String name;

	public ConnectionUnit(String name, String path) {
		super(path);
		this.name = name;
	}

	/** The field's name in the target document. */
	public String getName() {
		return name;
	}
}
