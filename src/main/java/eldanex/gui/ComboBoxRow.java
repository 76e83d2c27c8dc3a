/*
 * Builds one labelled combo row inside a collation options form, where each key of the options map
 * becomes a combo item and the matching map value is what the form's document holds under the
 * given key. Selection and focus listeners tie the combo to the form. A refresher, registered in
 * the form's refreshers list and run once at construction, re-selects the item for the current
 * document value and then replays the selection handler.
 */
package eldanex.gui;

import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.WidgetFactory;

final class ComboBoxRow {

    final String key;
    private final Label label;
    final Combo combo;
    final CollationOptionsComposite form;

    ComboBoxRow(CollationOptionsComposite form, Composite parent, String labelText, String key, Map<String, Object> comboOptions, String valueKey) {
        super();
        this.form = form;
        // The field holds valueKey, while the document lookup and the selection listener below use
        // the key parameter.
        this.key = valueKey;

        this.label = new Label(parent, SWT.NONE);
        label.setText(labelText);

        this.combo = (Combo) WidgetFactory.COMBO.create(parent);
        combo.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults().grab(true, false).build());

        // add combo options
        comboOptions.forEach((key2, value2)-> combo.add(key2));

        ComboSelectionListener selectionListener = new ComboSelectionListener(this, form, comboOptions, key);
        combo.addSelectionListener(selectionListener);

        combo.addFocusListener(new ComboFocusListener(this, form));

        // write the actual value of this combo
        Runnable refresher = ()-> {
            Object value = form.collationDocument.get(key);
            // Example: with options {"On" → true, "Off" → false} and a document value of false,
            // the stream finds "Off" and selects that item's index. A value matching no option
            // falls back to index 0, the first item. The selection listener is then called with a
            // null event, so it must not rely on the event.
            int indexToSelect = comboOptions.entrySet().stream()
                    .filter(entry -> Objects.equals(entry.getValue(), value))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .map(key2 -> Lists.newArrayList(combo.getItems()).indexOf(key2))
                    .orElse(0);

            combo.select(indexToSelect);

            // to store the state of the combo widget in GUI
            selectionListener.widgetSelected(null);
        };

        form.refreshers.add(refresher);
        refresher.run();
    }

    void setEnabled(boolean flag) {
        combo.setEnabled(flag);
    }

    int getSelectionIndex() {
        return combo.getSelectionIndex();
    }
}
