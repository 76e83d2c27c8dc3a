/*
 * Lets the Guava TreeTraverser walk document nodes by taking each node's children from
 * getChildren; the traversal root is whatever node the caller passes in.
 */
package app.utils.document;

import com.google.common.collect.TreeTraverser;

class NodeTraverser extends TreeTraverser
{
	final DocumentNode start;
	NodeTraverser( DocumentNode  start )
	{
		super();
		this.start = start;
	}

	@SuppressWarnings( "unchecked" )
	public Iterable childrenOf( DocumentNode node )
	{
		return( node.getChildren() );
	}

	@Override
	public Iterable children( Object root )
	{
		return( this.childrenOf( ( DocumentNode )root ) );
	}	
}
