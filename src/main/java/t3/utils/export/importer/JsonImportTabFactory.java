/*
 * Tab descriptor of type "JSONImportTab" at version 1, whose openTab builds an ImportPage from
 * itself and the given arguments; the map constructor hands its map to DocumentNode.
 */
package t3.utils.export.importer;

import java.util.Map;

import t3.utils.config.ArgumentMap;
import t3.utils.tabs.DocumentNode;
import t3.utils.tabs.ViewTab;

/**
 * a tab factory for the JSON import tab
 */
@SuppressWarnings("unused")
public class JsonImportTabFactory extends DocumentNode {
  public JsonImportTabFactory() {

  }

  public JsonImportTabFactory(final Map map) {
    super(map);
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "JSONImportTab";
  }

  public ImportPage createTab(final ArgumentMap argumentMap) {
    return new ImportPage(this, argumentMap);
  }

  @Override
  public ViewTab openTab(ArgumentMap argumentMap) {
    return createTab(argumentMap);
  }
}
