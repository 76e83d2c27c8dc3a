package t3.utils.tabs;

import t3.utils.document.DocumentTab;

/**
 * The content of a tab that a tab type opens, such as the task list.
 */
public interface TabContentBase extends DocumentTab
{
}
