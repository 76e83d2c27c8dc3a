package t3.utils.gui.prefs.colors.types.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import app.utils.ColorConverter;
import t3.utils.gui.dialogs.preferences.collection.items.SelectableFieldKind;

/**
 * The colour settings of one view: whether values are coloured by type, and the colour
 * (a {@link ColorPreset} or a {@link CustomColor}) of each field type or JSON element kind.
 */
public class ViewEditorItem {
    private static final String KEY_SHOW = "showColors";
    private static final String KEY_COLORS = "colors";

    private final boolean showColors;
    private final Map<Enum<?>, Object> colors;

    public ViewEditorItem(boolean showColors, Map colors) {
        this.showColors = showColors;
        this.colors = new HashMap<>(colors);
    }

    public boolean isShowColors() {
        return showColors;
    }

    /** The colour of each type or kind that has one; a copy. */
    public HashMap<Enum<?>, Object> getColors() {
        return new HashMap<>(colors);
    }

    /** Table and tree views: colours on, and no type coloured until the user picks one. */
    public static ViewEditorItem defaultItem() {
        return new ViewEditorItem(true, new HashMap<>());
    }

    /** JSON views and editors: each element kind in its own preset colour. */
    public static ViewEditorItem defaultEditor() {
        Map<Enum<?>, Object> colors = new HashMap<>();
        ColorPreset[] presets = ColorPreset.values();
        for (SelectableFieldKind kind : SelectableFieldKind.values()) {
            colors.put(kind, presets[kind.ordinal() % presets.length]);
        }
        return new ViewEditorItem(true, colors);
    }

    /** The settings as stored: type keys as "class#name", presets by name, other colours as 0xRRGGBB. */
    public Map<String, Object> toMap() {
        Map<String, Object> stored = new LinkedHashMap<>();
        for (Map.Entry<Enum<?>, Object> e : colors.entrySet()) {
            String key = e.getKey().getDeclaringClass().getName() + "#" + e.getKey().name();
            if (e.getValue() instanceof ColorPreset preset) {
                stored.put(key, preset.name());
            } else if (e.getValue() instanceof CustomColor custom) {
                RGB rgb = custom.getRgb();
                stored.put(key, (rgb.red << 16) | (rgb.green << 8) | rgb.blue);
            }
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(KEY_SHOW, showColors);
        map.put(KEY_COLORS, stored);
        return map;
    }

    /** Reads what toMap stored; entries that no longer resolve are skipped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ViewEditorItem fromMap(Map map) {
        if (map == null) {
            return defaultItem();
        }
        Map<Enum<?>, Object> colors = new HashMap<>();
        Map<String, Object> stored = (Map<String, Object>) map.getOrDefault(KEY_COLORS, Map.of());
        for (Map.Entry<String, Object> e : stored.entrySet()) {
            try {
                String[] key = e.getKey().split("#", 2);
                Enum<?> type = Enum.valueOf((Class<? extends Enum>) Class.forName(key[0]), key[1]);
                Object color = e.getValue() instanceof String name ? ColorPreset.valueOf(name)
                        : new CustomColor(ColorConverter.toRgb(((Number) e.getValue()).intValue()));
                colors.put(type, color);
            } catch (ReflectiveOperationException | IllegalArgumentException | ClassCastException ex) {
                Logger.warn("Skipping stored colour {}: {}", e.getKey(), ex.getMessage());
            }
        }
        return new ViewEditorItem(!Boolean.FALSE.equals(map.get(KEY_SHOW)), colors);
    }
}
