package app.utils.docsview;

import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import t3.utils.docsview.DocsViewBase;

/**
 * Which document actions (insert, edit, delete, copy, field and element edits) a documents view
 * allows at one moment, from its selection, its read-only lock and whether it is busy.
 */
public class DocumentActionState {
    private final boolean enabled;
    private final boolean writable;
    private final boolean exportEnabled;
    private final boolean importEnabled;
    private boolean connectionRequired;
    private boolean modifiable = true;
    // Selection of the view; a state built without a view has nothing selected.
    private final int documentCount;
    private final int fieldCount;
    private final boolean arrayElement;

    /** A state with nothing selected, whose selection-free actions follow {@code enabled}. */
    public DocumentActionState(boolean enabled) {
        this.enabled = enabled;
        this.writable = enabled;
        this.exportEnabled = enabled;
        this.importEnabled = enabled;
        this.documentCount = 0;
        this.fieldCount = 0;
        this.arrayElement = false;
    }

    /**
     * The state of the given view: enabled while it is idle, writable unless read-only, with the
     * documents and fields selected in its active result view.
     */
    public DocumentActionState(DocsViewBase view) {
        this.enabled = !view.isBusy();
        this.writable = this.enabled && !view.isReadOnly();
        this.exportEnabled = view.isViewLoaded();
        this.importEnabled = this.writable;
        int documents = 0;
        int fields = 0;
        boolean element = false;
        for (Object item : view.viewContainer.getSelectedItems()) {
            if (item instanceof Collection2) {
                documents++;
            } else if (item instanceof DocumentNode node) {
                fields++;
                element |= node.getParent() instanceof ArrayField;
            }
        }
        this.documentCount = documents;
        this.fieldCount = fields;
        this.arrayElement = element;
    }

    public void setConnectionRequired(boolean connectionRequired) {
        this.connectionRequired = connectionRequired;
    }

    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    private boolean canWrite() {
        return writable && modifiable;
    }

    public boolean canInsert() { return canWrite(); }
    public boolean canModify() { return canWrite(); }
    public boolean canView() { return enabled; }
    public boolean canSave() { return enabled && !connectionRequired; }
    public boolean canRefresh() { return enabled; }
    public boolean canPasteDocuments() { return canWrite(); }
    public boolean canViewDocument() { return enabled && isSingleDocument(); }
    public boolean canEditDocument() { return canWrite() && isSingleDocument(); }
    public boolean canDeleteDocument() { return canWrite() && documentCount == 1 && fieldCount == 0; }
    public boolean canDeleteSelection() { return canWrite() && (documentCount > 0 || fieldCount > 0); }
    public boolean canAddField() { return canWrite() && (documentCount == 1 || fieldCount == 1); }
    public boolean canAddColumn() { return canWrite(); }
    public boolean canAddElement() { return canWrite() && arrayElement; }
    public boolean canAddValue() { return canWrite() && fieldCount == 1; }
    public boolean canEditValue() { return canWrite() && fieldCount == 1; }
    public boolean canRemoveField() { return canWrite() && fieldCount > 0 && !arrayElement; }
    public boolean canRemoveElement() { return canWrite() && arrayElement; }
    public boolean canRenameField() { return canWrite() && fieldCount == 1 && !arrayElement; }

    /** Stepping into a column or a cell needs exactly one selected field; stepping out only an idle view. */
    public boolean canStepIntoColumn() { return enabled && fieldCount == 1; }
    public boolean canStepIntoCell() { return enabled && fieldCount == 1; }
    public boolean canStepOut() { return enabled; }

    public boolean isSingleDocument() { return documentCount == 1; }
    public boolean isMultipleDocuments() { return documentCount > 1; }
    public boolean isSingleField() { return fieldCount == 1; }
    public boolean isMultipleFields() { return fieldCount > 1; }
    public boolean isSingleValue() { return fieldCount == 1; }
    public boolean hasSingleDocument() { return isSingleDocument(); }
    public boolean hasSingleValue() { return isSingleValue(); }
    public boolean hasMultipleDocuments() { return isMultipleDocuments(); }
    public boolean hasMultipleItems() { return documentCount + fieldCount > 1; }
    public boolean hasSelectedDocuments() { return documentCount > 0; }
    public boolean hasSelectedItems() { return documentCount + fieldCount > 0; }
    public boolean isExportEnabled() { return exportEnabled; }
    public boolean isImportEnabled() { return importEnabled; }
}
