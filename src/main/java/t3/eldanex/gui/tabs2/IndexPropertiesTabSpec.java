/*
 * Tab config for index property tabs: it reports order 1 and the type name "IndexPropertiesTab",
 * and builds the tab by passing itself and the arguments to the IndexPropertiesTab constructor,
 * which createInstance returns as a NodeTab.
 */
package t3.eldanex.gui.tabs2;

import java.util.Map;

import t3.eldanex.gui.tabs.IndexPropertiesTab;
import t3.utils.config.ArgumentMap;
import t3.utils.config.NodeTab;
import t3.utils.config.TabConfig;

public class IndexPropertiesTabSpec extends TabConfig {
    public IndexPropertiesTabSpec() {}

    public IndexPropertiesTabSpec(Map map) {
        super(map);
    }


    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String getType() {
        return "IndexPropertiesTab";
    }

    public IndexPropertiesTab createTab(ArgumentMap args) {
        return new IndexPropertiesTab(this, args);
    }

    @Override
    public NodeTab createInstance(ArgumentMap args) {
        return createTab(args);
    }
}
