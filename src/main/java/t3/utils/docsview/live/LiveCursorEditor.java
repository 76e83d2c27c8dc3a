/*
 * A BaseDocumentView that reports the type "LiveCursorView" and holds its owning view;
 * createRootNode returns it.
 */
package t3.utils.docsview.live;

import t3.utils.views.BaseDocumentView;

class LiveCursorEditor extends BaseDocumentView
{
    
    final LiveCursorView owner;
    
    LiveCursorEditor(LiveCursorView owner)
    {
        this.owner = owner;
    }
    
    @Override
    public String getType()
    {
        return "LiveCursorView";
    }
    
}
