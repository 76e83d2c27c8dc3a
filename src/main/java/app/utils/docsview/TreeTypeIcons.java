/*
 * Supplies field icons from the "treeTypeIcons/" folder through one shared instance, created
 * lazily under the class lock.
 */
package app.utils.docsview;

public class TreeTypeIcons extends FieldIconProvider {

    protected static FieldIconProvider instance;

    @Override
    protected String iconFolder() {
        return "treeTypeIcons/";
    }

    public synchronized static FieldIconProvider getInstance() {
        if(instance == null) {
            instance = new TreeTypeIcons();
        }
        return instance;
    }
}
