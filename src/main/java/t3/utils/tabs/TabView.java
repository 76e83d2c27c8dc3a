package t3.utils.tabs;

import t3.utils.document.DocumentTab;

/**
 * A tab that a tab type opens as a view of its own, such as the index manager.
 */
public interface TabView extends DocumentTab
{
}
