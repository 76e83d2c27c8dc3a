package t3.utils.table;

import java.util.EventListener;

/**
 * Marks a listener that a documents table hands on to each of its rows.
 */
public interface TableEventListener extends EventListener
{
}
