/*
 * Base for scanners that infer a collection's field schema, with static helpers that merge several
 * inferred field trees into one. The shorter scan overloads fill in defaults, first complete as
 * false and then pageSize as Integer.MAX_VALUE, and end in the abstract listener form. Merging
 * walks each source breadth-first and recreates every field path in the destination as Database
 * nodes. It also attaches a TypeCounts to each path, counting the field types seen there and the
 * types of their parents.
 */
package t3.utils.scan;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

import app.utils.connman.Connection2;
import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import app.utils.uuid.ScanOptions;

public abstract class SchemaScanner
{
public boolean enabled = true;
public int count = 0;


public abstract void scan(Connection2 db, String collection, String filters, boolean complete, ScanJob job, Collection result, int sampleSize, ScanOptions opts);

public void scan(Connection2 db, String collection, String table, int sampleSize, boolean complete, SchemaScanListener listener)
{
scan(db, collection, table, sampleSize, complete, listener, Integer.MAX_VALUE);
}

public abstract void scan(Connection2 db, String collection, String table, int sampleSize, boolean complete, SchemaScanListener listener, int pageSize);

public void scan(Connection2 db, String collection, String table, int sampleSize, SchemaScanListener listener)
{
scan(db, collection, table, sampleSize, false, listener);
}

public boolean isEnabled()
{
return enabled;
}

/**
 * Merges the field trees of the given schema collections into a single one, counting the field types found at each path.
 * 
 * @param dbs a collection of Collection2 nodes
 * @param fullOnce if true, the elements of arrays are not descended into
 * @return a single Collection2 containing the fields of all sources
 */
public static Collection2 merge(Collection dbs, boolean fullOnce)
{
Collection2 dest = new Collection2();
for(Iterator it = dbs.iterator(); it.hasNext();)
	{
	Collection2 src = (Collection2)it.next();
	mergeInto(dest, src, fullOnce);
	}
return(dest);
}

/** Like merge, but stops once the given number of new nodes has been created. */
public static Collection2 mergeLimited(Collection dbs, boolean fullOnce, int limit)
{
Collection2 dest = new Collection2();
ScanLimit l = new ScanLimit();
l.limit = limit;
for(Iterator it = dbs.iterator(); it.hasNext();)
	{
	Collection2 src = (Collection2)it.next();
	mergeIntoLimited(dest, src, fullOnce, l);
	// Stops before the next source once the shared count reaches the cap; mergeIntoLimited returns
	// mid-source at the same point.
	if(l.count >= limit)break;
	}
return(dest);
}

public static void mergeInto(Collection2 dest, Collection2 src, boolean fullOnce)
{
mergeIntoLimited(dest, src, fullOnce, null);
}

private static void mergeIntoLimited(Collection2 dest, Collection2 src, boolean fullOnce, ScanLimit limit)
{
// Queue for a breadth-first walk, seeded with the top-level children of src.
LinkedList ll = new LinkedList();
for(Iterator it = src.getChildren().iterator(); it.hasNext();)
	{
	DocumentNode dn = (DocumentNode)it.next();
	ll.addLast(dn);
	}
while(!ll.isEmpty())
	{
	DocumentNode dn = (DocumentNode)ll.pop();
	List path = dn.getPathSegments();
	Database parent = dest;
	String n = ""; 
	// Walks dest along dn's path and creates any missing segment. Nodes created here are always
	// Database, so the cast on an existing child holds for trees built only by these methods.
	for(int i = 0; i < path.size(); i++)
		{
		String s = (String)path.get(i);
		n += s;
		if(parent.hasChild(s))
			{
			DocumentNode dn2 = (DocumentNode)parent.getChild(s);
			parent = (Database)dn2;
			}
		else
			{
			// The type is taken from dn itself and applied to every segment created along its
			// path.
			FieldType dt = FieldType.UNDEFINED;
			if(dn instanceof ArrayField)
				{
				dt = FieldType.ARRAY;
				}
			if(dn instanceof Database)dt = FieldType.OBJECT;
			Database df = new Database(parent, s, dt);
			parent.addChild(df);
			parent = df;
			if(limit != null)
				{
				limit.count ++;
				// Returns as soon as the cap is reached, mid-path and before dn's types are
				// counted. With a limit of 0, one node is still created, because the count is
				// already 1 at the first check.
				if(limit.count >= limit.limit)return;
				}
			}
		if(i < path.size() - 1)
			{
			n += ".";
			}
		}
	// Counts are kept per path. For example, if path a appears with the same field type in two
	// sources, that type's entry in countsByType on dest's a node becomes 2.
	TypeCounts tc = (TypeCounts)parent.getOrCreateAttachment(TypeCounts.class, TypeCounts::new);
	tc.countsByType.compute(dn.getFieldType(), (BiFunction<FieldType, Long, Long>)(t, u) -> u == null ? 1L : u + 1L);
	tc.countsByParentType.compute(dn.getParent().getFieldType(), (BiFunction<FieldType, Long, Long>)(t, u) -> u == null ? 1L : u + 1L);
	if(dn instanceof Database)
		{
		Database db = (Database)dn;
		for(Iterator it = db.getChildren().iterator(); it.hasNext();)
			{
			DocumentNode dn2 = (DocumentNode)it.next();
			ll.addLast(dn2);
			}
		}
	else
		{
		// With fullOnce true, array elements are never queued, so only the array node itself is
		// merged.
		if(!fullOnce && dn instanceof ArrayField)
			{
			ArrayField af = (ArrayField)dn;
			for(DocumentNode dn2 : (List<DocumentNode>)af.getElements())
				{
				ll.addLast(dn2);
				}
			}
		}
	}
}





}
