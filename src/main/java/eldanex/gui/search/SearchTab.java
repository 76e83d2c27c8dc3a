/*
 * Document node for a search tab. It reports type "SearchTab" at version 1, and whenever its
 * content is requested it creates a new SearchTabPage, passing itself and the arguments.
 */
package eldanex.gui.search;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentContent;
import t3.utils.state.DocumentNode;

public class SearchTab extends DocumentNode {
	
	public SearchTab() { 
	}
	
	public SearchTab(Map data) {
		super(data);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "SearchTab";
	}
	
	public SearchTabPage createTab(ArgumentMap args) {
		return new SearchTabPage(this, args);
	}
	
    public DocumentContent createContent(ArgumentMap arguments) {
    	return createTab(arguments);
    }
}
