package t3.eldanex.gui.editor;

/**
 * A tab that edits a query and can show the visual query builder beside it.
 */
public interface QueryEditor
{
   boolean isBuilderVisible();
}
