/*
 * Document node of type "SqlTab", format version 1, tied to the SQL query edition feature. Each
 * page it creates is a new SqlTab built from this node and the given arguments.
 */
package t3.eldanex.gui.sqltab;

import java.util.Map;

import app.utils.EditionFeature;
import t3.utils.state.ArgumentMap;
import t3.utils.nodes.DocumentNode;
import t3.utils.document.DocumentPage;

/**
 * Document node for the SQL query tab.
 */
public class SqlTabFeature extends DocumentNode {
    public SqlTabFeature() {
    }

    /**
     * Rebuilds the node from a stored map through the base class.
     */
    public SqlTabFeature(Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "SqlTab";
    }

    @Override
    public EditionFeature getAppFeature() {
        return EditionFeature.SQL_QUERY;
    }

    @Override
    public DocumentPage createPage(ArgumentMap argumentMap) {
        return createTab(argumentMap);
    }

    public SqlTab createTab(ArgumentMap argumentMap) {
        return new SqlTab(this, argumentMap);
    }

}
