package t3.utils.tabs;

import t3.utils.document.DocumentTab;

/**
 * A tab that a tab type opens to run a job, such as an import.
 */
public interface ViewTab extends DocumentTab
{
}
