/*
 * Per-path tallies from SchemaScanner merging, mapping field type to a Long count for the node and
 * its parent.
 */
package t3.utils.scan;

import java.util.HashMap;
import java.util.Map;

public class TypeCounts 
{
public final Map countsByType = new HashMap();
public final Map countsByParentType = new HashMap();
}
