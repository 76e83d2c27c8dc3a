/*
 * Enumerates connection targets, each pairing an action label such as Change or Select with the
 * component, source or target, that it applies to; the getters return these fixed strings.
 */
package eldanex.gui;

public enum ConnectionTarget {
	
	CHANGE_SOURCE("Change", "source"),
	CHANGE_MERGE_SOURCE("Change/merge", "source"),
	CHANGE_TARGET("Change", "target"),
	SELECT_SOURCE("Select", "source"),
	SELECT_TARGET("Select", "target");
	
	private String type;
	private String applicableComponent;
	
	private ConnectionTarget(String type, String applicableComponent) {
		this.type = type;
		this.applicableComponent = applicableComponent;
	}

	public String getType() {
		return type;
	}

	public String getApplicableComponent() {
		return applicableComponent;
	}
}
