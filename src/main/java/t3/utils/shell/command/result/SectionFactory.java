package t3.utils.shell.command.result;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import app.utils.connman.Connection2;
import t3.utils.shell.process.ShellInput;
import t3.utils.shell.process.ShellResult;

/**
 * Turns what the shell printed for one input into the sections of the result view: its status
 * line, then its output as a result tab, an error message, or a raw-output entry once the result
 * tab limit is reached.
 */
public final class SectionFactory {

    /** Lines with which the shells start the errors they print. */
    private static final Pattern ERROR_LINE = Pattern.compile(
            "(?m)^(?:Uncaught[: ]|uncaught exception|\\w*Error(?:\\[\\w+\\])?:|E QUERY)");

    private SectionFactory() {
    }

    /**
     * @param intelliShell whether the output comes from the IntelliShell, whose results open as tabs
     * @param maxResults how many more result tabs may open
     * @param messenger shows a message with its description to the user
     */
    public static List<Object> createSections(boolean intelliShell, ShellInput input, ShellResult result,
            Connection2 connection, long maxResults, BiConsumer<String, String> messenger) {
        List<Object> sections = new ArrayList<>();
        if (result == null) {
            return sections;
        }
        String database = result.getDatabase() != null ? result.getDatabase().getName() : null;
        sections.add(new StatusSection(input.getLine(), result.getDuration(), result.getNamespace(), database));

        String text = result.getText();
        if (StringUtils.isBlank(text)) {
            return sections;
        }
        if (ERROR_LINE.matcher(text).find()) {
            sections.add(new ShellMessage(text.trim(), true));
        } else if (!intelliShell) {
            sections.add(new ShellMessage(text, false));
        } else if (maxResults > 0) {
            sections.add(result);
        } else {
            sections.add(new ArchiveSourcePage(result));
            // told once per batch, at its last input
            if (input.isLast()) {
                messenger.accept("Result tab limit reached",
                        "Further results of " + (connection != null ? "'" + connection.getName() + "'" : "this script")
                                + " are shown in the raw shell output only. The number of result tabs can be changed in the IntelliShell preferences.");
            }
        }
        return sections;
    }
}
