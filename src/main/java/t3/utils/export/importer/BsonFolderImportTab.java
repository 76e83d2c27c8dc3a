/*
 * Session node that stores a folder-based import tab and builds its page. createTabPage hands off
 * to createPage, which builds a new AlwaysShowAuthDbListener from this node and the given
 * properties, so both routes return the same kind of page.
 */
package t3.utils.export.importer;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.session.DocumentNode;
import t3.utils.session.TabPage;

public class BsonFolderImportTab extends DocumentNode {

    public BsonFolderImportTab() { }
    
    public BsonFolderImportTab(Map map) {
        super(map);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getType() {
        return "BsonFolderImportTab";
    }
    
    public AlwaysShowAuthDbListener createPage(ArgumentMap properties) {
        return new AlwaysShowAuthDbListener(this, properties);
    }

    @Override
    public TabPage createTabPage(ArgumentMap properties) {
        return createPage(properties);
    }
}
