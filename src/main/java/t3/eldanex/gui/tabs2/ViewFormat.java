package t3.eldanex.gui.tabs2;

import java.util.Map;

import t3.utils.config.ArgumentMap;
import t3.utils.config.NodeTab;
import t3.utils.config.TabConfig;

/**
 * Saved description of a Server Build Info tab.
 */
public class ViewFormat extends TabConfig {

    public ViewFormat() {
    }

    public ViewFormat(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "ServerBuildInfoTab";
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public NodeTab createInstance(ArgumentMap args) {
        return new ServerBuildInfoTab(this, args);
    }
}
