package t3.utils.keymap;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import t3.utils.actions.CommandId;

/**
 * The user's keymap: the key strokes bound to each command. Commands the user has not changed keep
 * their default shortcut; only the changed ones are stored in the settings.
 */
public class KeymapModel {

    private final Map<CommandId, List<KeyStrokeUtils>> overrides = new EnumMap<>(CommandId.class);

    /** The key strokes of the command, the default one unless the user changed them. */
    public synchronized List<KeyStrokeUtils> getKeyStrokes(CommandId command) {
        List<KeyStrokeUtils> strokes = overrides.get(command);
        if (strokes != null) {
            return new ArrayList<>(strokes);
        }
        List<KeyStrokeUtils> defaults = new ArrayList<>();
        if (command.getDefaultShortcut() != 0) {
            defaults.add(KeyStrokeUtils.of(command.getDefaultShortcut()));
        }
        return defaults;
    }

    public synchronized void addKeyStroke(CommandId command, KeyStrokeUtils stroke) {
        List<KeyStrokeUtils> strokes = getKeyStrokes(command);
        if (!strokes.contains(stroke)) {
            strokes.add(stroke);
        }
        overrides.put(command, strokes);
    }

    public synchronized void removeKeyStroke(CommandId command, KeyStrokeUtils stroke) {
        List<KeyStrokeUtils> strokes = getKeyStrokes(command);
        strokes.remove(stroke);
        overrides.put(command, strokes);
    }

    public synchronized void clearKeyStrokes(CommandId command) {
        overrides.put(command, new ArrayList<>());
    }

    public synchronized void resetToDefaults() {
        overrides.clear();
    }

    /** The key strokes of every command. */
    public synchronized Map<CommandId, List<KeyStrokeUtils>> toMap() {
        Map<CommandId, List<KeyStrokeUtils>> map = new EnumMap<>(CommandId.class);
        for (CommandId command : CommandId.values()) {
            map.put(command, getKeyStrokes(command));
        }
        return map;
    }

    /** Takes the key strokes of the given map; commands it lacks get their defaults. */
    public synchronized void load(Map<CommandId, List<KeyStrokeUtils>> map) {
        overrides.clear();
        map.forEach((command, strokes) -> {
            if (!getKeyStrokes(command).equals(strokes)) {
                overrides.put(command, new ArrayList<>(strokes));
            }
        });
    }

    /** The changed bindings, as the settings file stores them: command name to accelerators. */
    public synchronized Map<String, List<Integer>> getBindings() {
        Map<String, List<Integer>> map = new java.util.TreeMap<>();
        overrides.forEach((command, strokes) -> map.put(command.name(),
                new ArrayList<>(strokes.stream().map(KeyStrokeUtils::toAccelerator).toList())));
        return map;
    }

    /** Restores the bindings stored by {@link #getBindings()}; unknown command names are skipped. */
    public synchronized void setBindings(Map<String, List<Integer>> map) {
        overrides.clear();
        map.forEach((name, accelerators) -> {
            try {
                overrides.put(CommandId.valueOf(name),
                        new ArrayList<>(accelerators.stream().map(KeyStrokeUtils::of).toList()));
            } catch (IllegalArgumentException e) {
                org.pmw.tinylog.Logger.warn("Unknown command in keymap: " + name);
            }
        });
    }

    @Override
    public synchronized boolean equals(Object o) {
        return o instanceof KeymapModel k && k.getBindings().equals(getBindings());
    }

    @Override
    public int hashCode() {
        return getBindings().hashCode();
    }
}
