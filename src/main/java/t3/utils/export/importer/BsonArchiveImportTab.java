/*
 * Session node that stores an archive-based import tab and builds its page. createTabPage hands
 * off to createPage, which builds a new ArchiveSourcePage from this node and the given properties,
 * so both routes return the same kind of page.
 */
package t3.utils.export.importer;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.session.DocumentNode;
import t3.utils.session.TabPage;

public class BsonArchiveImportTab extends DocumentNode {

    public BsonArchiveImportTab() { }
    
    public BsonArchiveImportTab(Map map) {
        super(map);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getType() {
        return "BsonArchiveImportTab";
    }

    public ArchiveSourcePage createPage(ArgumentMap properties) {
        return new ArchiveSourcePage(this, properties);
    }

    @Override
    public TabPage createTabPage(ArgumentMap properties) {
        return createPage(properties);
    }
}
