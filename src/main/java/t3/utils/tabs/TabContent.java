package t3.utils.tabs;

import t3.utils.document.DocumentTab;

/**
 * The content of a restorable tab, such as the collection history viewer.
 */
public interface TabContent extends DocumentTab
{
}
