package t3.eldanex.gui.tabs;

import java.util.Map;

import t3.utils.config.ArgumentMap;
import t3.utils.document.DocumentNode;
import t3.utils.document.DocumentPage;

/**
 * The type for onboarding tabs.
 */
public class OnboardingTabType extends DocumentNode {
  /**
   * Create a new type.
   */
  public OnboardingTabType() {
  }

  /**
   * Create a new type from document data.
   *
   * @param data the document data
   */
  public OnboardingTabType(Map data) {
    // The document data is passed unchanged to the base node.
    super(data);
  }

  /**
   * Create a new tab with the given parameters.
   *
   * @param args the parameters
   *
   * @return the new tab
   */
  public ArchiveSourcePage createTab(ArgumentMap args) {
    // Every tab of this type is an ArchiveSourcePage bound to this type and the given arguments.
    return new t3.eldanex.gui.tabs.ArchiveSourcePage(this, args);
  }

  @Override
  public int getVersion() {
    // The version and type name are the fixed values this node reports.
    return 1;
  }

  @Override
  public String getType() {
    return "OnboardingTab";
  }

  @Override
  public DocumentPage newPage(ArgumentMap args) {
    // Pages are made the same way as tabs, through createTab.
    return createTab(args);
  }
}
