package t3.utils.keymap;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import t3.utils.actions.CommandId;

/**
 * Filters the keymap page's commands by the find bar's pattern.
 */
public final class ActionFilter {

    private ActionFilter() {
    }

    /** The commands whose description, category path or key strokes the pattern finds. */
    public static List<CommandId> filter(List<CommandId> commands, Pattern pattern) {
        return commands.stream().filter(c -> pattern.matcher(c.getDescription()).find()
                || c.getCategory().getPath().stream().anyMatch(cat -> pattern.matcher(cat.getDisplayString()).find())
                || pattern.matcher(c.formatFirstKeyCombination()).find())
                .collect(Collectors.toList());
    }
}
