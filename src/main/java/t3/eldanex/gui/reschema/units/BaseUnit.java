package t3.eldanex.gui.reschema.units;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a reschema target tree: the source path it takes its value from, and the units below it.
 */
public class BaseUnit {
	protected String path;
	private final List<BaseUnit> children = new ArrayList<>();

	public BaseUnit(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public List<BaseUnit> getChildren() {
		return children;
	}

	public void addChild(BaseUnit child) {
		children.add(child);
	}

	public boolean removeChild(BaseUnit child) {
		return children.remove(child);
	}
}
