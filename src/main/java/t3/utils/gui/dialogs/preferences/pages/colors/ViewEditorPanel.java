package t3.utils.gui.dialogs.preferences.pages.colors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.gui.ColorFactory;
import app.utils.gui.ImageLoader;
import t3.utils.gui.dialogs.preferences.collection.items.CategoryLinkItem;
import t3.utils.gui.prefs.colors.types.model.ColorPreset;
import t3.utils.gui.prefs.colors.types.model.CustomColor;
import t3.utils.gui.prefs.colors.types.model.ViewEditorItem;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Editor of a view's colours: one row per field type or element kind with a colour combo (no
 * colour, the presets, or a custom colour), a "Reset to defaults" link, and links that copy the
 * colours to other categories.
 */
public class ViewEditorPanel extends Composite {
    private static final String NONE = "No color";
    private static final String CUSTOM = "Custom...";

    private final List types;
    private final ViewEditorItem initial;
    private final Map<Object, Object> colors = new LinkedHashMap<>();
    private final Map<Object, Combo> combos = new HashMap<>();
    private final Map<Object, Label> swatches = new HashMap<>();
    private final Composite linkArea;

    public ViewEditorPanel(Composite parent, List types, ViewEditorItem defaults, ViewEditorItem current, boolean editable) {
        super(parent, SWT.NONE);
        this.types = types;
        this.initial = current;
        setLayout(GridLayoutBuilder.create().numColumns(3).margins(0, 0).spacing(10, 5).build());
        setLayoutData(GridDataBuilder.create().grab(true, true).build());
        for (Object type : types) {
            Label name = new Label(this, SWT.NONE);
            name.setText(type.toString());
            Label swatch = new Label(this, SWT.NONE);
            swatches.put(type, swatch);
            Combo combo = new Combo(this, SWT.READ_ONLY);
            combo.add(NONE);
            for (ColorPreset preset : ColorPreset.values()) {
                combo.add(preset.toString());
            }
            combo.add(CUSTOM);
            combo.setEnabled(editable);
            combo.addListener(SWT.Selection, e -> onComboChanged(type, combo));
            combos.put(type, combo);
        }
        Link reset = new Link(this, SWT.NONE);
        reset.setText("<a>Reset to defaults</a>");
        reset.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        reset.setEnabled(editable);
        reset.addListener(SWT.Selection, e -> show(defaults));
        linkArea = new Composite(this, SWT.NONE);
        linkArea.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        linkArea.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        show(current);
    }

    /** The chosen colour of each type; types without colour are left out. */
    public HashMap getSettings() {
        return new HashMap<>(colors);
    }

    /** Shows the colours the panel was opened with again, dropping edits. */
    public void reload() {
        show(initial);
    }

    /** Links that copy this panel's colours to the pages of other categories. */
    public void setItems(List items) {
        for (Control c : linkArea.getChildren()) {
            c.dispose();
        }
        for (Object item : items) {
            CategoryLinkItem link = (CategoryLinkItem) item;
            Link l = new Link(linkArea, SWT.NONE);
            l.setText("<a>Apply these colors to " + link.getCategoryName() + "</a>");
            l.addListener(SWT.Selection, e -> link.copy(new ViewEditorItem(getEnabled(), getSettings())));
        }
        layout(true, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Control c : getChildren()) {
            c.setEnabled(enabled);
        }
    }

    /** Shows the given colours in the rows. */
    public void show(ViewEditorItem item) {
        colors.clear();
        Map<Enum<?>, Object> given = item == null ? Map.of() : item.getColors();
        for (Object type : types) {
            Object color = given.get(type);
            if (color != null) {
                colors.put(type, color);
            }
            updateRow(type);
        }
    }

    private void onComboChanged(Object type, Combo combo) {
        String text = combo.getText();
        if (NONE.equals(text)) {
            colors.remove(type);
        } else if (CUSTOM.equals(text)) {
            ColorDialog dialog = new ColorDialog(getShell());
            RGB current = rgbOf(colors.get(type));
            if (current != null) {
                dialog.setRGB(current);
            }
            RGB picked = dialog.open();
            if (picked != null) {
                ColorPreset preset = ColorPreset.getMatchingPresetForColor(picked);
                colors.put(type, preset != null ? preset : new CustomColor(picked));
            }
        } else {
            for (ColorPreset preset : ColorPreset.values()) {
                if (preset.toString().equals(text)) {
                    colors.put(type, preset);
                }
            }
        }
        updateRow(type);
    }

    private void updateRow(Object type) {
        Object color = colors.get(type);
        Combo combo = combos.get(type);
        combo.setText(color == null ? NONE : color instanceof CustomColor ? CUSTOM : color.toString());
        RGB rgb = rgbOf(color);
        swatches.get(type).setImage(rgb == null ? null : ImageLoader.createSwatch(ColorFactory.getColor(rgb), 16, 16));
    }

    private static RGB rgbOf(Object color) {
        if (color instanceof ColorPreset preset) {
            return preset.getRgb();
        }
        if (color instanceof CustomColor custom) {
            return custom.getRgb();
        }
        return null;
    }
}
