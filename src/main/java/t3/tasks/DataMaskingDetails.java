package t3.tasks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.command.DataMaskingCommand;

/**
 * Sums up data masking commands for the usage log: which kinds of command ran and how often,
 * without any of the masked values.
 */
public final class DataMaskingDetails {

    private DataMaskingDetails() {
    }

    /** The kind of the command, by its class. */
    public static String describeCommand(DataMaskingCommand command) {
        return command == null ? "none" : command.getClass().getSimpleName();
    }

    public static Document toDocument(List<DataMaskingCommand> commands) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (DataMaskingCommand command : commands) {
            counts.merge(describeCommand(command), 1, Integer::sum);
        }
        return new Document("count", commands.size()).append("commands", new Document(new LinkedHashMap<>(counts)));
    }
}
