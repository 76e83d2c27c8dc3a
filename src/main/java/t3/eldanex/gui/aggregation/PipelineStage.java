package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;

/**
 * One stage of the pipeline in the aggregation editor: its operator, its argument as shell JSON
 * text, and whether it takes part in the pipeline. Positions count from 1.
 */
public class PipelineStage {
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().indent(true).build();

    int position;
    private String stageName;
    private String content;
    private boolean enabled;
    private boolean required;
    private List<PipelineStage> children;

    public PipelineStage(int position, String stageName, String content, boolean enabled) {
        this.position = position;
        this.stageName = stageName;
        this.content = content;
        this.enabled = enabled;
    }

    /** A stage read from a pipeline document such as {$match: {...}}. */
    public static PipelineStage fromDocument(int position, Document stage, boolean enabled) {
        String name = stage.keySet().iterator().next();
        return new PipelineStage(position, name, toJson(stage.get(name)), enabled);
    }

    static String toJson(Object value) {
        String json = new Document("v", value).toJson(JSON);
        // Strips the wrapper document: the value starts after "v" : and ends before the last }.
        int start = json.indexOf(':') + 1;
        return json.substring(start, json.lastIndexOf('}')).trim().replace("\n  ", "\n");
    }

    public int getPosition() {
        return position;
    }

    public int getIndex() {
        return position - 1;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
        children = null;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        children = null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the stage must stay in the pipeline, so that it cannot be excluded. */
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * The argument parsed from its JSON text; throws IllegalArgumentException with the stage
     * position when the text does not parse.
     */
    public Object parseContent() {
        try {
            return Document.parse("{\"v\": " + (content == null || content.isBlank() ? "{}" : content) + "\n}").get("v");
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Stage " + position + " (" + stageName + "): " + e.getMessage(), e);
        }
    }

    public Document toDocument() {
        return new Document(stageName, parseContent());
    }

    public PipelineStage copy(int newPosition) {
        PipelineStage copy = new PipelineStage(newPosition, stageName, content, enabled);
        copy.required = required;
        return copy;
    }

    /**
     * The stages of the sub-pipelines of a $facet stage, shown under it in the stage tree; empty
     * for other stages or when the argument does not parse.
     */
    public List<PipelineStage> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
            if ("$facet".equals(stageName)) {
                try {
                    if (parseContent() instanceof Document facets) {
                        for (Object pipeline : facets.values()) {
                            if (pipeline instanceof List<?> stages) {
                                int subPosition = 1;
                                for (Object stage : stages) {
                                    if (stage instanceof Document doc && !doc.isEmpty())
                                        children.add(fromDocument(subPosition++, doc, enabled));
                                }
                            }
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // An argument being edited may not parse yet; it then has no children.
                }
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return position + ". " + stageName + (enabled ? "" : " (excluded)");
    }
}
