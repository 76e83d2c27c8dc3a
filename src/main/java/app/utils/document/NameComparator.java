/*
 * Orders nodes by case-sensitive String.compareTo on names; arguments that are not DocumentNode
 * throw ClassCastException.
 */
package app.utils.document;

import java.util.Comparator;

public class NameComparator implements Comparator
{
	public int compareNames( DocumentNode a, DocumentNode b )
	{
		return( a.name.compareTo( b.name ) );
	}
	@Override
	public int compare( Object a, Object b )
	{
		return( this.compareNames( ( DocumentNode )a, ( DocumentNode )b ) );
	}
}
