/*
 * Cell editing support that lets an import entry pick its duplicate mode from all DuplicateMode
 * constants. The untyped ChoiceEditingSupport hooks cast their arguments and pass them to the
 * typed helpers above them.
 */
package t3.utils.export.importer;

import t3.utils.export.DuplicateMode;
import t3.utils.widgets.ChoiceEditingSupport;

class EnumEditingSupport extends ChoiceEditingSupport {

    final JsonImportTable context;

    public EnumEditingSupport(JsonImportTable context) {
        super(context.viewer);
        this.context = context;
    }

    protected String describe(DuplicateMode duplicateMode) {
        return duplicateMode.toLongDescription();
    }

    protected DuplicateMode currentValue(Object item) {
        return ((ImportEntry) item).getDuplicateMode();
    }

    protected void setValue(Object item, DuplicateMode newChoice) {
        ImportEntry typedItem = (ImportEntry) item;
        typedItem.setDuplicateMode(newChoice);
        // Refreshes the edited row in the viewer first, then calls the table's onEdited callback,
        // so observers run after the new mode is displayed.
        context.viewer.update(item, null);
        context.onEdited.run();
    }

    protected DuplicateMode[] allValues(Object item) {
        // Every row gets the same full list in declaration order; the item argument is not used.
        return DuplicateMode.values();
    }

    @Override
    protected Object[] getChoices(Object item) {
        return allValues(item);
    }

    @Override
    protected void applyChoice(Object item, Object choice) {
        setValue(item, (DuplicateMode) choice);
    }

    @Override
    protected Object getCurrentChoice(Object item) {
        return currentValue(item);
    }

    @Override
    protected String getChoiceLabel(Object choice) {
        return describe((DuplicateMode) choice);
    }
}
