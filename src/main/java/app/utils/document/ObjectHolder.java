/*
 * Wraps one Database reference that the setter can replace; asList returns a new single-element
 * list holding it, null included.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class ObjectHolder
{
	private Database database; 
	
	public ObjectHolder( Database database )
	{
		this.database = database;
	}
	/**
	 * @return the database
	 */
	public Database getDatabase()
	{
		return this.database;
	}
	/**
	 * @param database the database to set
	 */
	public void setDatabase( Database database )
	{
		this.database = database;
	}

	@SuppressWarnings("unchecked")
	public List asList()
	{
		List a = new ArrayList();

		a.add( this.database );

		return( a );
	}
}
