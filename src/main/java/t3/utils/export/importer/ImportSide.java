package t3.utils.export.importer;

/**
 * Side of an import: source or target.
 */
public enum ImportSide 
{ 
	/**
	 * The string field holds the display label for each side.
	 */
	SOURCE("Source"), TARGET("Target"); 
	
	public final String string;
	
	ImportSide(String s)
	{
		string = s;
	}
}
