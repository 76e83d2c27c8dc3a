/*
 * Persisted state for BookmarkTab, with version 2 and type "BookmarkTab". create rebuilds a tab
 * through the BookmarkTab state constructor, which reads the saved "showInfoPane" flag.
 */
package t3.eldanex.gui.actions;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;
import t3.utils.state.StatefulView;

public class BookmarkTabState extends DocumentNode {

	@Override
	public int getVersion() {
		return 2;
	}

	@Override
	public String getType() {
		return "BookmarkTab";
	}

	public BookmarkTabState(Map map) {
		super(map);
	}

	public BookmarkTab createTab(ArgumentMap arguments) {
		return new BookmarkTab(this, arguments);
	}

	public BookmarkTabState() {}

	@Override
	public StatefulView create(ArgumentMap arguments) {
		return this.createTab(arguments);
	}
}
