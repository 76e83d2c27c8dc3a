package t3.compare2;

import java.util.Map;

import app.utils.EditionFeature;
import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;
import t3.utils.views.DocumentView;

/**
 * Document node for the comparison tab; it builds its view through createView, so subclasses can
 * return a different view.
 */
public class ComparisonTab2 extends DocumentNode {

  public ComparisonTab2() {
    super();
    // New states hold lists of connection ids, the layout of version 3.
    put("version", 3);
  }

  public ComparisonTab2(Map arguments) {
    super(arguments);
  }

  /** The layout version of the saved state; states saved without one are version 1. */
  public int getVersion() {
    return get("version") instanceof Number n ? n.intValue() : 1;
  }

  @Override
  public int getTabOrder() {
    // Fixed position of this tab among the document's tabs.
    return 3;
  }

  @Override
  public String getType() {
    // Type key "ComparisonTab", not the class name "ComparisonTab2".
    return "ComparisonTab";
  }

  @Override
  public EditionFeature getAppFeature() {
    return EditionFeature.COMPARE_AND_SYNC;
  }

  public ComparisonTab createView(ArgumentMap context) {
    return new ComparisonTab(this, context);
  }

  @Override
  public DocumentView buildView(ArgumentMap context) {
    return createView(context);
  }

}
