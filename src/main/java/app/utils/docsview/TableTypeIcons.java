/*
 * A shared, lazily created icon provider that reads its field-type icons from the tableTypeIcons
 * folder.
 */
package app.utils.docsview;

public class TableTypeIcons extends FieldIconProvider {

	protected static FieldIconProvider instance;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized FieldIconProvider getInstance(){
		if(instance == null){
			instance = new TableTypeIcons();
		}
		return instance;
	}
	
	@Override
	protected String iconFolder(){
		return "tableTypeIcons/";
	}
	
}
